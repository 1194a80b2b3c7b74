/*
 * A job record that adds a route, optional extra details and optional shared-job data to the base
 * job. Instances come from explicit values, a copy, JSON, or the skeleton and default factories,
 * and update merges a newer copy into an existing one. Parsing rebuilds the route and extra from
 * nested objects and keeps share data only for shared jobs. toJSON adds only the share data to the
 * base output. getTime and getDuration read the route's stop nodes to give per-client times,
 * falling back to the schedule and the route estimate.
 */
package com.cyridor.devicetracker.datatypes;

import com.cyridor.devicetracker.job.StopNode;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientJob extends BaseJob
{
    public ShareExtra mSharedExtra = null;
    public Route mRoute = null;
    public Extra mExtra = null;

    /**
     * Sets up only the route; client, extra and account stay null, and createDefault fills them
     * in.
     */
    public ClientJob()
    {
        this.mRoute = new Route();
    }

    /**
     * Builds a new waiting job stamped with the current wall-clock milliseconds and a schedule
     * time of 0. It gets placeholder texts and an empty, zero-distance route starting at from.
     */
    public ClientJob(long jobid, int company_id, int est_duration, Coords from) {
        this.mId = jobid;
        this.mCompanyId = company_id;
        this.mScheduledWhen = 0;
        this.mCreated = System.currentTimeMillis();
        this.mState = new BaseJob.State();
        this.mState.mState = BaseJob.STATE_WAITING;
        this.mStateTimes = new BaseJob.StateTimes();
        this.mClient = new BaseJob.ClientInfo();
        this.mClient.mClientName = "unknown";
        this.mExtra = new Extra();
        this.mRoute = new Route();
        this.mAccount = new BaseJob.Account();
        this.mRoute.mDistance = 0;
        this.mRoute.mEstDuration = est_duration;
        this.mRoute.mFrom = from;
        this.mRoute.mFromText = "hailed";
        this.mRoute.mToText = "unknown";
        this.mRoute.mRoutePoints = new ArrayList<>();
    }

    /**
     * The route is shared by reference, so edits to either job's route show in both. mExtra and
     * mSharedExtra are left null by their field initializers, which run after super returns.
     */
    public ClientJob(ClientJob job)
    {
        super(job);
        this.mRoute = job.mRoute;
    }

    public ClientJob(JSONObject jo) throws JSONException
    {
        fromJSON(jo);
    }

    public Route getRoute() { return mRoute; }

    public boolean isComplete()
    {
        if (mRoute == null)
        {
            return false;
        }
        return super.isComplete();
    }

    /**
     * Each optional part is reset first, so a key missing from jo yields null instead of a value
     * left from an earlier parse. mStateTimes is non-null afterwards.
     */
    public void fromJSON(JSONObject jo) throws JSONException
    {
        super.fromJSON(jo);
        mExtra = null;
        JSONObject je = jo.optJSONObject("extra");
        if (je != null)
        {
            mExtra = new Extra();
            mExtra.fromJSON(je);
        }
        mRoute = null;
        JSONObject jr = jo.optJSONObject("route");
        if (jr != null)
        {
            this.mRoute = new Route(jr);
        }
        if (mStateTimes == null)
        {
            mStateTimes = new StateTimes();
        }

        mSharedExtra = new ShareExtra(jo);
        if (!mSharedExtra.isSharedJob)
            mSharedExtra = null;

    }

    public JSONObject toJSON() throws JSONException
    {
        JSONObject jo = super.toJSON();
        if (mSharedExtra != null)
            jo.put(ShareExtra.JS_SHARE, mSharedExtra.toJSON());
        return jo;
    }

    /**
     * Route and share data are replaced only when the update carries them; mExtra is not touched
     * here.
     */
    public void update(ClientJob update)
    {
        super.update(update);
        this.mRoute = (update.mRoute != null) ? update.mRoute : this.mRoute;
        if (update.mSharedExtra != null)
        {
            this.mSharedExtra = update.mSharedExtra;
        }
    }

    /**
     * Clears state, times, client, extra, route and share data from the copy. Fields not cleared
     * here, such as mAccount, stay as the copy constructor left them.
     */
    public static ClientJob createSkeleton(ClientJob job)
    {

        ClientJob skeleton = new ClientJob(job);
        skeleton.mState = null;
        skeleton.mStateTimes = null;
        skeleton.mClient = null;
        skeleton.mExtra = null;
        skeleton.mRoute = null;
        skeleton.mSharedExtra = null;

        return skeleton;
    }

    public static ClientJob createDefault()
    {
        ClientJob j = new ClientJob();
        j.mClient = new BaseJob.ClientInfo();
        j.mExtra = new Extra();
        j.mAccount = new BaseJob.Account();
        return j;
    }

    /**
     * Returns the time of the last stop node whose ci list holds clientId, or mScheduledWhen if
     * none does; nodes at 100 and 200 that both list client 5 give 200.
     */
    public long getTime(Long clientId)
    {
        long time = mScheduledWhen;
        if ((mRoute != null) && (mRoute.mExt != null) && (mRoute.mExt.nodes != null))
        {
            for (StopNode sn : mRoute.mExt.nodes)
            {
                if (sn.ci != null)
                {
                    for (Long id : sn.ci)
                    {
                        if (id.equals(clientId))
                            time = sn.time;
                    }
                }
            }
        }
        return time;
    }

    /**
     * Walks the nodes in order, keeping the latest ci time as start and the latest co time as
     * finish, and stops at the first node where finish exceeds start; ci 7 at 100 then co 7 at 400
     * gives 300. Nodes lacking either list are skipped. If no node qualifies, it returns the route
     * estimate, or 0 without a route.
     */
    public long getDuration(Long clientId)
    {
        long duration = (mRoute != null) ? mRoute.mEstDuration : 0;
        if ((mRoute != null) && (mRoute.mExt != null) && (mRoute.mExt.nodes != null))
        {
            Long st = 0L, ft = 0L;
            for (StopNode sn : mRoute.mExt.nodes)
            {
                if ((sn.ci != null) && (sn.co != null))
                {
                    for (Long id : sn.ci)
                    {
                        if (id.equals(clientId))
                            st = sn.time;
                    }
                    for (Long id : sn.co)
                    {
                        if (id.equals(clientId))
                            ft = sn.time;
                    }
                    if (ft > st)
                    {
                        duration = ft - st;
                        break;
                    }
                }
            }
        }
        return duration;
    }

    public Extra getExtra()
    {
        return this.mExtra;
    }

}
