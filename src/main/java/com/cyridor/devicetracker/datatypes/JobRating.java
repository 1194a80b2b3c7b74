package com.cyridor.devicetracker.datatypes;

/**
 * A client's rating of a job, 0 to 100 (0 is not rated), with a comment.
 */
public class JobRating {
    public int rating = 0;
    public String comment = "";
}
