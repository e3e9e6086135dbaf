/*
 * Forwards analytics events to SygApp's stats tracker. Each public method fixes one numeric event
 * id and passes one of four payloads: nothing (null), a string as given, a long turned into
 * decimal text, or a small JSON object. Every call ends in sendEvent, which calls track on the
 * application's tracker, so SygApp must be set up before anything is reported.
 */
package com.evledex.util;

import com.google.gson.JsonObject;
import com.evledex.SygApp;

/**
 * stats event tools assist
 */

public final class StatsReporter {

    /**
     * The version string is passed unchanged as the event data; the long variants are turned into
     * text first.
     */
    public static void reportTextEvent100100(String version){
        sendEvent(100100,version);
    }

    public static void reportEvent100103() {
        sendEvent(100103,null);
    }

    /**
     * Example: reportEvent100104(42) ends up as track(100104, "42").
     */
    public static void reportEvent100104(long n){
        sendLongEvent(100104,n);
    }

    public static void reportEvent100105(long n){
        sendLongEvent(100105,n);
    }

    public static void reportEvent100106(){
        sendEvent(100106, null);
    }

    public static void reportEvent100107(){
        sendEvent(100107, null);
    }

    public static void reportGameEvent100108(long gameId,long gameType){
        // For gameId 7 and gameType 2, Gson writes {"gameId":7,"gameType":2}.
        // reportGameEvent100110 sends the same shape under its own id.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("gameId", gameId);
        jsonObject.addProperty("gameType",gameType);
        sendEvent(100108,jsonObject.toString());
    }

    public static void reportEvent100109(){
        sendEvent(100109,null);
    }

    public static void reportGameEvent100110(long gameId,long gameType){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("gameId",gameId);
        jsonObject.addProperty("gameType",gameType);
        sendEvent(100110,jsonObject.toString());
    }

    public static void reportEvent200100(){
        sendEvent(200100,null);
    }

    public static void reportEvent200101(long n){
        sendLongEvent(200101,n);
    }

    public static void reportEvent200102(long n){
        sendLongEvent(200102,n);
    }

    public static void reportEvent200103(long n){
        sendLongEvent(200103,n);
    }

    public static void reportEvent200104(long n){
        sendLongEvent(200104,n);
    }

    public static void reportEvent200105(){
        sendEvent(200105,null);
    }

    public static void reportEvent300100(long n){
        sendLongEvent(300100,n);
    }

    public static void reportEvent300101(long n){
        sendLongEvent(300101,n);
    }

    public static void reportEvent400100(long n){
        sendLongEvent(400100,n);
    }

    public static void reportEvent400101(long n){
        sendLongEvent(400101,n);
    }

    public static void reportEvent500100(long n){
        sendLongEvent(500100,n);
    }

    public static void reportEvent500101(long n){
        sendLongEvent(500101,n);
    }

    public static void reportEvent500102(){
        sendEvent(500102, null);
    }

    public static void reportEvent600100(){
        sendEvent(600100,null);
    }

    public static void reportEvent600101(){
        sendEvent(600101,null);
    }

    public static void reportEvent600102(){
        sendEvent(600102,null);
    }

    public static void reportEvent600103(){
        sendEvent(600103,null);
    }

    /**
     * String.valueOf keeps the sign, so -1 is sent as "-1".
     */
    private static void sendLongEvent(int n, long value){
        sendEvent(n,String.valueOf(value));
    }

    private static void sendEvent(int n, String data){
        // No checks or filtering happen here; each public call reaches track exactly once.
        SygApp.getInstance().getStatsTracker().track(n, data);
    }
}
