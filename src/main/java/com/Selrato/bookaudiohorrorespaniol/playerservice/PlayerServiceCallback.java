package com.Selrato.bookaudiohorrorespaniol.playerservice;

/**
 * Marker interface with no members.
 */
public interface PlayerServiceCallback {
}
