package com.cyridor.common.data.schedule;

import java.util.Calendar;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonTypeInfo;

/**
 * A named schedule that says whether a time lies in it. Read through Jackson by "@type".
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = WeeklyEntry.class, name = "weekly")
})
public abstract class ScheduleBase {
    @JsonProperty("id")
    public int mId;
    @JsonProperty("name")
    public String mName = "";

    public abstract boolean contains(Calendar cal);
}
