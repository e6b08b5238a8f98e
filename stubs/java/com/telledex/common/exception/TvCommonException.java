/*
 * Stand-in for the middleware's exception com.telledex.common.exception.TvCommonException, part of the TV tuner middleware that the device holds and no
 * registry serves. A device is not rebuilt: only the members the bindings name are here.
 */
package com.telledex.common.exception;

public class TvCommonException extends Exception {
}
