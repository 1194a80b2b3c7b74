/*
 * Holds a longitude/latitude pair with simple vector arithmetic and JSON conversion under the lat
 * and lon keys, and uses the origin (0, 0) as the unset marker. add and sub return new objects,
 * and the null-copy and fromJSON paths fall back to the origin.
 */
package com.cyridor.devicetracker.datatypes;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.json.JSONException;
import org.json.JSONObject;

public class Coords
{
    public double lon = 0.0;
    public double lat = 0.0;

    public Coords(double lon, double lat)
    {
        this.lon = lon;
        this.lat = lat;
    }

    public Coords()
    {
        this.lon = 0.0;
        this.lat = 0.0;
    }

    public Coords(Coords that)
    {
        if (that != null)
        {
            this.lon = that.lon;
            this.lat = that.lat;
        }
        else
        {
            this.lon = 0.0;
            this.lat = 0.0;
        }
    }

    public Coords(JSONObject jo)
    {
        fromJSON(jo);
    }

    public Coords add(Coords dc)
    {
        return new Coords(this.lon + dc.lon, this.lat + dc.lat);
    }

    public Coords sub(Coords dc)
    {
        return new Coords(this.lon - dc.lon, this.lat - dc.lat);
    }

    /**
     * Exact double comparison; dc must not be null.
     */
    public boolean equalTo(Coords dc)
    {
        return ((this.lon == dc.lon) && (this.lat == dc.lat));
    }

    /**
     * Squared Euclidean length in raw degree units, not a geographic distance; (3, 4) gives 25.
     */
    public double lengthSq()
    {
        return (this.lon * this.lon) + (this.lat * this.lat);
    }

    @JsonIgnore
    public boolean isValid()
    {
        return ((this.lon != 0.0) || (this.lat != 0.0));
    }

    public void invalidate()
    {
        this.lon = 0.0;
        this.lat = 0.0;
    }

    /**
     * A missing or non-numeric lat or lon resets both to 0, even if lat was already read.
     */
    public void fromJSON(JSONObject jo)
    {
        try
        {
            if (jo != null)
            {
                this.lat = jo.getDouble("lat");
                this.lon = jo.getDouble("lon");
            }
            else
            {
                this.lon = 0.0;
                this.lat = 0.0;
            }
        }
        catch (JSONException je)
        {
            this.lon = 0.0;
            this.lat = 0.0;
        }
    }

    public JSONObject toJSON()
    {
        JSONObject jo = new JSONObject();
        try
        {
            jo.put("lat", lat);
            jo.put("lon", lon);
        }
        catch (JSONException je)
        {
            Logger.getLogger(Coords.class.getName()).log(Level.SEVERE, "JSONException: " + je.toString());
        }
        return jo;
    }
}
