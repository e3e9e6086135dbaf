/*
 * Stand-in for the NoHttp HTTP library (com.yanzhenjie.nohttp), which no registry serves, under the
 * shipped names the pay library imports (com.b.a.*). This class stands for RequestMethod.
 */
package com.b.a;

/**
 * HTTP method of a request; the pay library only posts.
 */
public enum q {
    POST
}
