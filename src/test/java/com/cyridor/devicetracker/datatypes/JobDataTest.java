/*
 * Reads job, job list, shift, offer, offer options and user data from JSON written with unquoted
 * keys and single quotes. It checks the converted fields, then writes them back with toJSON and
 * reads again to see the values survive. Times come in seconds and are kept in milliseconds, but
 * shift bounds come in minutes. The middle test sets status flags and vehicle rejects directly.
 */
package com.cyridor.devicetracker.datatypes;

import static com.cyridor.devicetracker.datatypes.BaseJob.*;
import static org.junit.Assert.*;

import com.cyridor.common.job.JobOfferDetails;

import org.json.JSONObject;
import org.junit.Test;

public class JobDataTest {
    /**
     * Client 9 is checked in at node time 100 and checked out at 400; stimes and ewhen are
     * seconds.
     */
    static final String JOB = "{id:7,company_id:3,when:1000,ext_id:'X-7',client:{name:'Ann'},"
            + "state:{vehicle:12,status:" + (STATUS_OPEN | STATUS_SHARED) + ",state:2},"
            + "stimes:{start:10,arv:20,pob:30,drp:40,clo:50},account:{src:18,ewhen:120,disc:{driver:125,company:50}},"
            + "extra:{info:'gate',tags:{passengers:2,pidx:4,pname:'P',fare:{type:1,price:12.5,currency:'EUR'},"
            + "clients:[{name:'Bo',client_id:9,phone:'1'}]}},"
            + "route:{from:{lat:1,lon:2},to:{lat:3,lon:4},dist:1500,dur:600,"
            + "ext:{nodes:[{time:100,ci:[9],co:[]},{time:400,ci:[],co:[9]}]}},share:{shared:true,max_companions:2}}";

    @Test
    public void clientJobReadsAndWritesItsJson() throws Exception {
        ClientJob job = new ClientJob(new JSONObject(JOB));
        assertTrue(job.isActive() && job.isShared() && job.isComplete());
        // pob of 30 seconds becomes 30000 ms, and ewhen of 120 becomes 120000.
        assertEquals(30000, job.mStateTimes.mTimePickedUp);
        assertEquals(120000, job.mAccount.mEstimatedWhen);
        assertEquals(3.5f, job.mAccount.mDiscount.getTotalDiscount(20f), 1e-4);
        assertEquals(4, job.mExtra.mProviderIdx);
        assertEquals(12.5f, job.mExtra.mRideFare.mPrice, 0);
        assertEquals(9, job.mExtra.mClients.get(0).mId);
        assertEquals(3, job.mRoute.mTo.lat, 0);
        // Client 9's time is its check-in, 100, and its duration runs to its check-out, 300.
        // Client 8 is in no node and gets the route's whole dur of 600.
        assertEquals(100, job.getTime(9L));
        assertEquals(300, job.getDuration(9L));
        assertEquals(600, job.getDuration(8L));

        ClientJob back = new ClientJob(job.toJSON());
        assertEquals(job.mState.mStatus, back.mState.mStatus);
        assertEquals(50000, back.mStateTimes.mClosed);
        assertEquals(120000, back.mAccount.mEstimatedWhen);
        assertEquals("Ann", back.mClient.mClientName);
        assertEquals(2, back.mExtra.mPassengers);
        assertEquals(300, back.getDuration(9L));
        assertEquals(2, back.mSharedExtra.mMaxCompanions);
        // Copying a job keeps its ext_id through to the written JSON.
        assertEquals("X-7", new ClientJob(back).toJSON().getString(JS_EXTID));
    }

    @Test
    public void statusFlagsKeepOpenApartFromCanceled() {
        ClientJob job = ClientJob.createDefault();
        job.mState = new BaseJob.State();
        job.mState.mStatus = 0x10040;
        // The first argument gives the values and the second the bits to change, so canceling with
        // OPEN in the mask also clears OPEN, and the job stops being active.
        job.setStatus(STATUS_CANCELED, STATUS_CANCELED | STATUS_OPEN);
        assertEquals(0x40040, job.mState.mStatus);
        assertFalse(job.isActive());
        // Reopening yields OPEN with BROADCASTING: the cancel bit is gone and NOSHOW is not kept,
        // so open and canceled do not coexist in either direction.
        job.setStatus(STATUS_OPEN | STATUS_NOSHOW, STATUS_OPEN | STATUS_NOSHOW);
        assertEquals(STATUS_OPEN | STATUS_BROADCASTING, job.mState.mStatus);
        // isFlagSet needs every given flag; SHARED is unset, so false.
        assertFalse(job.isFlagSet(STATUS_OPEN | STATUS_SHARED));

        job.addVehicleReject(5, (byte) 2);
        // A second reject for the same vehicle replaces the stored reason with 3.
        job.addVehicleReject(5, (byte) 3);
        assertEquals(3, job.getVehicleRejectReason(5));
        assertFalse(job.isVehicleRejected(6));
    }

    @Test
    public void jobListKeepsAwayEntriesAndShiftSeconds() throws Exception {
        JobList list = new JobList(1, 0, null);
        // Each entry is an array; the one with type 2 becomes an AwayEntry, and ss in seconds
        // becomes 100000 ms.
        list.fromJSON(new JSONObject("{vid:8,ss:100,sf:200,sd:4,e:[[11,1,10,20,5,1,2],[3,2,30,40,6,0,0]]}"));
        assertTrue(list.mList.get(1) instanceof JobList.AwayEntry);
        assertEquals(100000, list.mCurrentShift.mStart);
        JSONObject out = list.toJSON();
        assertEquals(100, out.getLong("ss"));
        JSONObject away = out.getJSONArray("e").getJSONObject(1);
        assertEquals(2, away.getInt("t"));
        assertEquals(30, away.getLong("ts"));
        // removeAway(3) drops the away entry whose first value is 3, leaving one entry.
        list.removeAway(3);
        assertEquals(1, list.mList.size());

        BaseShiftInfo shift = new BaseShiftInfo();
        shift.fromJSON(new JSONObject("{id:1,n:'Day',s:90,e:150}"));
        // Shift bounds are minutes: s of 90 gives 90 times 60000, which is 5400000 ms, and e is
        // written back as 150.
        assertEquals(5400000, shift.mStart);
        assertEquals(150, shift.toJSON().getLong("e"));
    }

    @Test
    public void offerAndUserRoundTrip() throws Exception {
        JobOfferDetails offer = new JobOfferDetails(new JSONObject(
                "{offerid:5000000000,route:{from:{lat:1,lon:2}},client:{name:'C'},expires:99,ts_pickup:1500}"));
        assertEquals(1500000, offer.mScheduledPickup);
        JSONObject out = offer.toJSON();
        assertEquals(5000000000L, out.getLong("offerid"));
        assertEquals(1500, out.getLong("ts_pickup"));
        assertEquals(2, new Route(out.getJSONObject("route")).mFrom.lon, 0);

        JobOfferOptions options = new JobOfferOptions();
        // hide_to alone hides both the drop-off address and the fare, while the pickup address
        // stays shown.
        options.fromJSON(new JSONObject("{hide_to:1}"));
        assertTrue(options.mHideDropoffAddress && options.mHideFare && !options.mHidePickupAddress);

        BaseUser user = new BaseUser();
        user.fromJSON(new JSONObject("{id:3,cid:1,roles:2,first_name:'A',last_name:'B',phone_number:'5',options:{}}"));
        // An empty options object is written back under "data".
        assertEquals("{}", user.toJSON().getJSONObject("data").toString());
    }
}
