package com.evledex.standin;

import java.io.IOException;

/**
 * Stand-in server part: answers one request. A fallback endpoint (Routes.fallback) returns null
 * for requests it does not serve.
 */
public interface Endpoint {

    Reply handle(Call call) throws IOException;
}
