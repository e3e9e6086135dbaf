package com.evledex.standin;

/**
 * Stand-in server part: one area of the backend (system, ads, index, accounts, files, ...). Each area
 * class is listed, one per line, in stubs/server/resources/standin/areas.txt. On start and after every
 * reset or seed a fresh instance of each area is made and install is called: it reads its own
 * sections of the data (state.section/array) and adds its endpoints to routes. Other areas are reached
 * with state.area(SomeArea.class).
 */
public interface Area {

    void install(ServerState state, Routes routes);
}
