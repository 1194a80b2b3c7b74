/*
 * Keeps a vehicle's ordered list of job and away entries together with its company, current shift
 * and clearing flag, and converts it to and from compact JSON. Entries are typed by mType (1 job,
 * 2 away), which toJSON, createFromJSON and the remove methods check before casting to the
 * subclass. Times are milliseconds in memory and whole seconds in JSON, so a round trip drops
 * sub-second parts. clone and fromJSON let callers copy a list or refill it in place.
 */
package com.cyridor.devicetracker.datatypes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobList
{
    public int mCompanyId = 0;
    public int mVehicleId = 0;
    public DriverShift mCurrentShift = new DriverShift();
    /**
     * When set, toJSON adds clr=1; otherwise the key is left out.
     */
    public boolean mIsClearing = false;

    /**
     * Base of the list entries; mType selects the subclass and the JSON layout.
     */
    public static class ListEntry
    {
        public int mType;

        public ListEntry(int type)
        {
            this.mType = type;
        }

        /**
         * Casts according to mType, so a subclass must pass a matching type, and any other type
         * returns null. Times are divided by 1000, so 90500 ms is written as 90.
         */
        public JSONObject toJSON() throws JSONException
        {
            JSONObject entry;

            switch (mType)
            {
                case 1: // Job entry
                    JobEntry je = (JobEntry) this;
                    entry = new JSONObject();
                    entry.put("id", je.mJobId);
                    entry.put("t", je.mType);
                    entry.put("ts", je.mStart / 1000);
                    entry.put("tf", je.mFinish / 1000);
                    entry.put("d", je.mDuration);
                    entry.put("x", je.mX);
                    entry.put("y", je.mY);
                    return entry;
                case 2: // Away entry
                    AwayEntry ae = (AwayEntry) this;
                    entry = new JSONObject();
                    entry.put("id", ae.mId);
                    entry.put("t", ae.mType);
                    entry.put("ts", ae.mStart / 1000);
                    entry.put("tf", ae.mFinish / 1000);
                    entry.put("d", ae.mDuration);
                    entry.put("x", ae.mX);
                    entry.put("y", ae.mY);
                    return entry;
            }

            return null;
        }

        /**
         * Reads a positional array: id, type, start and finish in seconds, duration, x, y. Element
         * 1 picks the subclass, and an unknown type returns null.
         */
        public static ListEntry createFromJSON(JSONArray jo) throws JSONException
        {
            ListEntry e = null;
            switch (jo.getInt(1))
            {
                case 1:
                {
                    JobEntry je = new JobEntry();
                    je.mJobId = jo.getInt(0);
                    je.mType = jo.getInt(1);
                    je.mStart = jo.getLong(2) * 1000;
                    je.mFinish = jo.getLong(3) * 1000;
                    je.mDuration = jo.getInt(4);
                    je.mX = jo.getInt(5);
                    je.mY = jo.getInt(6);
                    e = je;
                    break;
                }
                case 2:
                {
                    AwayEntry ae = new AwayEntry();
                    ae.mId = jo.getInt(0);
                    ae.mType = jo.getInt(1);
                    ae.mStart = jo.getLong(2) * 1000;
                    ae.mFinish = jo.getLong(3) * 1000;
                    ae.mDuration = jo.getInt(4);
                    ae.mX = jo.getInt(5);
                    ae.mY = jo.getInt(6);
                    e = ae;
                    break;
                }


            }
            return e;
        }
    }

    public static class JobEntry extends ListEntry
    {
        public long mJobId = 0;
        public long mStart = 0;
        public long mFinish = 0;
        public int mDuration = 0;
        public int mX = 0;
        public int mY = 0;

        public JobEntry()
        {
            super(1); //Job entry type
        }
    }

    public static class AwayEntry extends ListEntry
    {
        public int mId = 0;
        public long mStart = 0;
        public long mFinish = 0;
        public int mDuration = 0;
        public int mX = 0;
        public int mY = 0;

        public AwayEntry()
        {
            super(2); //Away entry type
        }
    }

    public ArrayList<ListEntry> mList;

    /**
     * Used by clone, which fills in the fields afterwards.
     */
    protected JobList()
    {
        this.mList = new ArrayList<ListEntry>();
    }

    /**
     * The shift is kept by reference, so fromJSON later writes into the caller's object; a null
     * shift becomes an empty one.
     */
    public JobList(int company_id, int vehicle_id, DriverShift shift)
    {
        this.mList = new ArrayList<ListEntry>();
        this.mCompanyId = company_id;
        this.mVehicleId = vehicle_id;
        this.mCurrentShift = shift;
        if (this.mCurrentShift == null)
            this.mCurrentShift = new DriverShift();
    }

    /**
     * The shift is cloned but the entries are shared with the original. Changing an entry's fields
     * therefore affects both lists, while adding or removing entries does not.
     */
    public JobList clone()
    {
        JobList list = new JobList();
        list.mCompanyId = this.mCompanyId;
        list.mVehicleId = this.mVehicleId;
        list.mCurrentShift = this.mCurrentShift.clone();
        list.mIsClearing = this.mIsClearing;
        for (ListEntry e : this.mList)
        {
            list.mList.add(e);
        }
        return list;
    }

    /**
     * Removes only the first job entry with this id; away entries are skipped even if their id
     * matches.
     */
    public void removeJob(long job_id)
    {
        for (int j = 0; j < mList.size(); j++)
        {
            ListEntry e = mList.get(j);
            if (e.mType == 1)
            {
                JobEntry je = (JobEntry) e;
                if (je.mJobId == job_id)
                {
                    mList.remove(j);
                    break;
                }
            }
        }
    }

    public void removeAway(int away_id)
    {
        for (int j = 0; j < mList.size(); j++)
        {
            ListEntry e = mList.get(j);
            if (e.mType == 2)
            {
                AwayEntry ae = (AwayEntry) e;
                if (ae.mId == away_id)
                {
                    mList.remove(j);
                    break;
                }
            }
        }
    }

    /**
     * mCompanyId and the shift and trace ids are not written.
     */
    public JSONObject toJSON() throws JSONException
    {
        JSONObject jo = new JSONObject();
        JSONArray ja = new JSONArray();
        for (ListEntry dle : mList)
        {
            ja.put(dle.toJSON());
        }
        jo.put("vid", this.mVehicleId);
        jo.put("ss", this.mCurrentShift.mStart / 1000);
        jo.put("sf", this.mCurrentShift.mFinish / 1000);
        jo.put("sd", this.mCurrentShift.mDriver);
        if (this.mIsClearing)
        {
            jo.put("clr", 1);
        }
        jo.put("e", ja);
        return jo;
    }

    /**
     * getInt and getLong throw on a missing key. A missing e array throws after the header fields
     * are set but before the old entries are cleared. Entries of unknown type are added as null.
     */
    public void fromJSON(JSONObject jo) throws JSONException
    {
        this.mVehicleId = jo.getInt("vid");
        this.mCurrentShift.mStart = jo.getLong("ss") * 1000;
        this.mCurrentShift.mFinish = jo.getLong("sf") * 1000;
        this.mCurrentShift.mDriver = jo.getLong("sd");
        this.mIsClearing = (jo.optInt("clr") != 0);
        JSONArray ja = jo.getJSONArray("e");
        mList.clear();
        for (int j = 0; j < ja.length(); j++)
        {
            JSONArray jae = ja.getJSONArray(j);
            ListEntry e = ListEntry.createFromJSON(jae);
            this.mList.add(e);
        }
    }
}
