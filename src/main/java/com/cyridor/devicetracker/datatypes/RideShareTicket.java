package com.cyridor.devicetracker.datatypes;

/**
 * The backend's receipt for a request to join a shared job.
 */
public class RideShareTicket {
}
