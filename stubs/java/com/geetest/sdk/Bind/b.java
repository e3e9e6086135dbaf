/*
 * Stand-in for the Geetest GT3 SDK's second bind listener name, with the same two callbacks as
 * b_2 (see there); c accepts either.
 */
package com.geetest.sdk.Bind;

public abstract class b extends b_2 {
}
