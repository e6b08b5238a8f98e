/*
 * Stand-in for the tuner middleware's player interface com.telledex.common.TvPlayer (DtvPlayer extends it), part of the TV tuner middleware that the device holds and no
 * registry serves. A device is not rebuilt: only the members the bindings name are here.
 */
package com.telledex.common;

public interface TvPlayer {
}
