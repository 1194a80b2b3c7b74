/*
 * Holds a dispatch job in memory and converts it to and from JSON. The job is split into optional
 * parts (state, state times, client, account, and an extra part that subclasses supply through
 * getExtra), and each part stays null until it is parsed or set. fromJSON fills the parts whose
 * keys are present, toJSON writes back only the non-null parts, and update merges a newer copy
 * part by part. Status is an int of STATUS_* bit flags in mState.mStatus, changed through
 * setStatus, whose sanitiseStatus step keeps an open job from also being no-show or canceled. Most
 * status and reject helpers need mState or mAccount to be non-null first.
 */
package com.cyridor.devicetracker.datatypes;

import com.cyridor.datatypes.RideFare;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseJob {
    public static final String JS_JOBNUMBER = "jcn", JS_ID = "id", JS_EXTID = "ext_id", JS_COMPANYID = "company_id",
    JS_CREATED = "filed", JS_ACCOUNT = "account", JS_STATETIMES = "stimes", JS_EXTRA = "extra", JS_TIMESTAMP = "timestamp",
    JS_TIMESTAMPS = "timestamps", JS_CLIENT = "client", JS_RECURRENCEID = "recid",
    JS_ROUTE = "route", JS_WHEN = "when", JS_STATE = "state", JS_TIMEZONEOFFSET = "tzo";

    /**
     * Job origin codes, stored in Account.mSource.
     */
    public static final int SOURCE_NONE = 0, SOURCE_DISPATCH = 1, SOURCE_STREET = 2, SOURCE_WEB = 17, SOURCE_MOBILE = 18,
            SOURCE_RECEPTION = 19, SOURCE_EXTERNAL = 32;
    /**
     * Job stage codes, stored in State.mState; isActive treats every value except INACTIVE and
     * DELIVERED as in progress.
     */
    public static final int STATE_INACTIVE = 0, STATE_CALLOUT = 1, STATE_WAITING = 2, STATE_POB = 3, STATE_DELIVERED = 4, STATE_INVALID = -1;

    /**
     * Independent bit flags OR-ed together in State.mStatus; test them with isFlagSet and change
     * them with setStatus.
     */
    public final static int
            STATUS_PENDING_VERIFY = 0x0010,
            STATUS_PENDING_VEHICLE_VERIFY = 0x0020,
            STATUS_BROADCASTING = 0x0040,
            STATUS_BROADCASTED = 0x0080,
            STATUS_NO_AUTOASSIGN = 0x0100,
            STATUS_VEHICLE_UNREACHABLE = 0x0200,
            STATUS_PRIO_BLOCKED = 0x0400,
            STATUS_VEHICLE_OFFERED = 0x0800,
            STATUS_CASHED_IN = 0x2000,
            STATUS_SHARED = 0x200000,
            STATUS_OPEN = 0x10000, // 65536
            STATUS_NOSHOW = 0x20000,
            STATUS_CANCELED = 0x40000,
            STATUS_TIMEOUT = 0x100000,
            STATUS_CLIENTCANCEL = 0x80000;

    // data category flags
    public static final int
            CAT_BASE = 0x01,
            CAT_STATE = 0x02,
            CAT_STATETIMES = 0x04,
            CAT_CLIENT = 0x08,
            CAT_ROUTE = 0x10,
            CAT_EXTRA = 0x20,
            CAT_ACCOUNT = 0x80,
            CAT_ROUTE_POINTS = 0x40,
            CAT_ALL = 0xFF;


    public long mId;
    public int mCompanyId;
    /**
     * Copied from the "when" key as is, with no unit conversion, unlike the state times.
     */
    public long mScheduledWhen;
    public long mCreated;
    public String mExtId;
    /**
     * Written by toJSON only when above zero; fromJSON puts the incoming recid into mAccount, not
     * here.
     */
    public int mRecurrenceId = 0;
    /**
     * Each part stays null until fromJSON finds its key or a caller sets it; toJSON skips null
     * parts and update keeps the old part when the newer one is null.
     */
    public State mState = null;
    public StateTimes mStateTimes = null;
    public ClientInfo mClient = null;
    public Account mAccount = null;
    public long mTimeZoneOffset = 0;

    public BaseJob() {}

    /**
     * Shallow copy: the part objects are shared with the source, so changing copy.mState.mStatus
     * also changes this job; mAccount, mRecurrenceId and mTimeZoneOffset are not copied and keep
     * their defaults.
     */
    public BaseJob(BaseJob copy) {
        mId = copy.mId;
        mCompanyId = copy.mCompanyId;
        mScheduledWhen = copy.mScheduledWhen;
        mCreated = copy.mCreated;
        mState = copy.mState;
        mStateTimes = copy.mStateTimes;
        mClient = copy.mClient;
        mExtId = copy.mExtId;
    }

    /**
     * Subclasses supply the extra part, and it may be null; isComplete, toJSON and getJSONExtras
     * all read it through this method.
     */
    abstract public Extra getExtra();

    /**
     * Fills the job through fromJSON, so it throws if company_id is missing or if a present state
     * or stimes object lacks a required key.
     */
    public BaseJob(JSONObject js) throws JSONException {
        fromJSON(js);
    }

    /**
     * Requires mState to be non-null; true when the STATUS_OPEN bit (0x10000) is set, whatever the
     * other flags are.
     */
    public boolean isOpen() {
        return ((STATUS_OPEN & mState.mStatus) == STATUS_OPEN);
    }

    /**
     * mAccount is not checked, so a complete job may still have no account.
     */
    public boolean isComplete() {
        return (mState != null && mStateTimes != null && mClient != null && getExtra() != null);
    }

    /**
     * Active means the open bit is set and the stage is anything but INACTIVE or DELIVERED, so
     * CALLOUT, WAITING, POB and also INVALID count; a job with no state is never active.
     */
    public boolean isActive() {
        if (mState == null) return false;

        boolean is_open = (mState.mStatus & STATUS_OPEN) == STATUS_OPEN,
                is_active = mState.mState != BaseJob.STATE_INACTIVE && mState.mState != BaseJob.STATE_DELIVERED;

        return (is_open && is_active);
    }

    /**
     * Requires mState to be non-null, like isOpen.
     */
    public boolean isShared() {
        return ((STATUS_SHARED & mState.mStatus) == STATUS_SHARED);
    }

    /**
     * Returns null here, so toJSON writes no route key; subclasses that have a route override it.
     */
    public Route getRoute() {
        return null;
    }

    /**
     * Only the bits in nMask change, and they take their values from nStatus. For example, on an
     * open job (0x10000), setStatus(STATUS_CANCELED, STATUS_CANCELED) gives 0x50000, which
     * sanitiseStatus cuts back to 0x10000. Cancelling therefore needs mask STATUS_OPEN |
     * STATUS_CANCELED with status STATUS_CANCELED, which gives 0x40000.
     */
    public void setStatus(int nStatus, int nMask) {
        mState.mStatus = (mState.mStatus & (~nMask)) | (nStatus & nMask);
        sanitiseStatus();
    }

    /**
     * True only when every bit of nFlag is set, so a combined mask needs all of its flags; nFlag 0
     * is always true.
     */
    public boolean isFlagSet(int nFlag) {
        return ((mState.mStatus & nFlag) == nFlag);
    }

    /**
     * Runs after every setStatus; it clears the flags that cannot coexist with the open bit and
     * leaves a closed job's flags alone.
     */
    public void sanitiseStatus() {

        int disallowedFlags = 0;
        if (isOpen()) {
            // an open order cannot also be no-show or canceled
            disallowedFlags |= (STATUS_NOSHOW
                    | STATUS_CANCELED);
        }

        mState.mStatus = (mState.mStatus & ~disallowedFlags) | 0;

    }

    /**
     * Keeps at most one entry per vehicle: a repeated vehicle only has its reason replaced, and
     * any other vehicle gets a new entry appended. Requires mAccount to be non-null and creates
     * the list on first use.
     */
    public void addVehicleReject(int nVehicle, byte nReason) {

        if (mAccount.mRejects == null)
            mAccount.mRejects = new ArrayList<JobReject>();

        for (JobReject rejection : mAccount.mRejects) {
            if (rejection.mVehicleId == nVehicle) {
                rejection.mReason = nReason;
                return;
            }
        }

        JobReject rejection = new JobReject(nVehicle, nReason);
        mAccount.mRejects.add(rejection);
    }

    /**
     * Returns the stored reason for the vehicle, or 0 when there is no list or no entry for it;
     * requires mAccount to be non-null.
     */
    public byte getVehicleRejectReason(int nVehicle) {

        if (mAccount.mRejects == null) return 0;

        for (JobReject rejection : mAccount.mRejects) {
            if (rejection.mVehicleId == nVehicle) {
                return rejection.mReason;
            }
        }

        return 0;

    }

    /**
     * A reject stored with reason 0 reads as not rejected, because 0 is also the not-found value.
     */
    public boolean isVehicleRejected(int nVehicle) {
        return getVehicleRejectReason(nVehicle) != 0;
    }

    /**
     * The schedule time is always taken from newer, while each part is taken only when newer has
     * one, so a partial update keeps the old parts. The parts are shared, not copied, and id,
     * company, external id and creation time stay unchanged.
     */
    public void update(BaseJob newer) {
        mScheduledWhen = newer.mScheduledWhen;
        mState = (newer.mState != null ? newer.mState : mState);
        mStateTimes = (newer.mStateTimes != null ? newer.mStateTimes : mStateTimes);
        mClient = (newer.mClient != null ? newer.mClient : mClient);
        mAccount = (newer.mAccount != null ? newer.mAccount : mAccount);
    }

    /**
     * Parses the extra part's tags string afresh on each call, apart from the cache in
     * Extra.getJsonTags. A missing extra gives an empty object, and so do unparsable tags, after
     * they are logged.
     */
    public JSONObject getJSONExtras() {
        if (getExtra() != null) {
            try {
                return new JSONObject(getExtra().mTags);
            } catch (JSONException e) {
                Logger.getLogger(BaseJob.class.getName()).log(Level.SEVERE, null, e);
            }
        }
        return new JSONObject();
    }

    /**
     * Only company_id is mandatory at the top level; the other scalars fall back to 0 or empty.
     * Each part is rebuilt only when its key holds an object, so a part absent from js keeps its
     * previous value.
     */
    public void fromJSON(JSONObject js) throws JSONException {
        mId = js.optLong(JS_ID, 0);
        mCompanyId = js.getInt(JS_COMPANYID);
        mScheduledWhen = js.optLong(JS_WHEN);
        mExtId = js.optString(JS_EXTID);
        mTimeZoneOffset = js.optLong(JS_TIMEZONEOFFSET, 0);
        mCreated = js.optLong(JS_CREATED, 0);

        JSONObject js_aux;

        if ((js_aux = js.optJSONObject(JS_CLIENT)) != null) {
            mClient = new ClientInfo();
            mClient.fromJSON(js_aux);
        }

        // Inside state, vehicle is required and throws if absent; a missing status defaults to
        // open and a missing stage to inactive, matching the State defaults.
        if ((js_aux = js.optJSONObject(JS_STATE)) != null) {
            mState = new State();
            mState.mAssignedVehicle = js_aux.getInt("vehicle");
            mState.mStatus = js_aux.optInt("status", STATUS_OPEN);
            mState.mState = js_aux.optInt(JS_STATE, STATE_INACTIVE);
        }

        // Reads the account keys inline; ewhen arrives in seconds and is stored in ms (for
        // example, 600 becomes 600000), while awhen and vawhen are kept as given.
        if ((js_aux = js.optJSONObject(JS_ACCOUNT)) != null) {
            mAccount = new Account();
            mAccount.mSource = js_aux.optInt("src");
            mAccount.mEstimatedWhen = js_aux.optLong("ewhen") * 1000;
            mAccount.mAssignWhen = js_aux.optInt("awhen", 0);
            mAccount.mAssignedDriver = js_aux.optLong("driver", 0);
            mAccount.mAcceptWhen = js_aux.optLong("vawhen", 0);
            mAccount.mCreator = js_aux.optInt("creator", 0);
            mAccount.mPricePaid = (float) js_aux.optDouble("ppaid", 0);
            mAccount.mTariffCat = js_aux.optInt("tcat");
            mAccount.mReservedVehicleId = js_aux.optInt("rvid");
            mAccount.mAccountId = js_aux.optInt("acid");
            mAccount.mExtSource = js_aux.optString("ext_source");
            mAccount.mRecurrenceId = js_aux.optInt("recid");

            JSONObject discount;
            if ((discount = js_aux.optJSONObject("disc")) != null) {
                mAccount.mDiscount = new Discounts(discount);
            }
        }

        // Once stimes is present, all five times are required; they arrive in seconds and are
        // stored in ms, so 1500 becomes 1500000.
        if ((js_aux = js.optJSONObject(JS_STATETIMES)) != null) {
            mStateTimes = new StateTimes();
            mStateTimes.mTimeStarted = js_aux.getLong("start") * 1000;
            mStateTimes.mTimeArrived = js_aux.getLong("arv") * 1000;
            mStateTimes.mTimePickedUp = js_aux.getLong("pob") * 1000;
            mStateTimes.mTimeDropOff = js_aux.getLong("drp") * 1000;
            mStateTimes.mClosed = js_aux.getLong("clo") * 1000;
        }
    }
    /**
     * Writes the scalars, then each non-null part under its key. State times go back out in
     * seconds by integer division, which drops any sub-second part. The route is included only
     * when getRoute returns one.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject js_out = new JSONObject();
        js_out.put(BaseJob.JS_ID, mId);
        js_out.put(BaseJob.JS_COMPANYID, mCompanyId);
        js_out.put(BaseJob.JS_WHEN, mScheduledWhen);
        js_out.put(BaseJob.JS_CREATED, mCreated);
        js_out.put(BaseJob.JS_EXTID, mExtId);
        if(mRecurrenceId > 0) {
            js_out.put(BaseJob.JS_RECURRENCEID, mRecurrenceId);
        }

        if (mClient != null) {

            js_out.put(BaseJob.JS_CLIENT, mClient.toJSON());
        }

        if (getExtra() != null) {
            js_out.put(BaseJob.JS_EXTRA, getExtra().toJSON());
        }

        if (mAccount != null) {
            js_out.put(BaseJob.JS_ACCOUNT, mAccount.toJSON());
        }

        if (mState != null) {
            JSONObject js_st = new JSONObject();
            js_st.put("status", mState.mStatus);
            js_st.put("state", mState.mState);
            js_st.put("vehicle", mState.mAssignedVehicle);
            js_out.put(BaseJob.JS_STATE, js_st);
        }

        if (mStateTimes != null) {
            JSONObject js_stc = new JSONObject();
            js_stc.put("start", mStateTimes.mTimeStarted / 1000);
            js_stc.put("arv", mStateTimes.mTimeArrived / 1000);
            js_stc.put("pob", mStateTimes.mTimePickedUp / 1000);
            js_stc.put("drp", mStateTimes.mTimeDropOff / 1000);
            js_stc.put("clo", mStateTimes.mClosed / 1000);
            js_out.put(BaseJob.JS_STATETIMES, js_stc);
        }

        Route route = getRoute();
        if (route != null) {
            js_out.put(BaseJob.JS_ROUTE, route.toJSON());
        }

        return js_out;
    }

    /**
     * The job's stage (STATE_*), its STATUS_* flags and the vehicle assigned to it.
     */
    public static class State {
        public int mState = STATE_INACTIVE;
        public int mStatus = STATUS_OPEN;
        public int mAssignedVehicle = 0;
    }

    /**
     * When the job reached each stage, in ms; 0 for a stage not reached.
     */
    public static class StateTimes {
        public long mTimeStarted = 0;
        public long mTimeArrived = 0;
        public long mTimePickedUp = 0;
        public long mTimeDropOff = 0;
        public long mClosed = 0;
    }

    /**
     * Client part; only the name is kept, and a missing name becomes the empty string.
     */
    public static class ClientInfo implements JSONAble {
        public static final String JS_NAME = "name";

        public String mClientName = "";

        @Override
        public void fromJSON(JSONObject js) {
            mClientName = js.optString(JS_NAME, "");
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject js = new JSONObject();
            js.put(JS_NAME, mClientName);
            return js;
        }
    }

    /**
     * Dispatch and billing details of a job. BaseJob.fromJSON fills it inline; toJSON writes the
     * summary, and detailsToJSON adds the full reject list and roundtrip times to an object the
     * caller passes in.
     */
    public static class Account {

        public static final String JS_SOURCE = "src", JS_CREATOR = "creator", JS_ASSIGNWHEN = "awhen", JS_ACCEPTWHEN = "vawhen", JS_ESTIMATEDWHEN = "ewhen", JS_DRIVER = "driver", JS_TARIFFCAT = "tcat", JS_PRICEPAID = "ppaid",
        JS_PAYMENTTYPE = "payt", JS_ROUNDTRIP_START = "rts", JS_ROUNDTRIP_END = "rte", JS_REJECTCOUNT = "rjc", JS_PRIO = "prio", JS_REJECTS = "rjs", JS_ACCOUNT_ID = "acid",
        JS_RECURRENCE_ID = "recid", JS_EXT_SOURCE = "ext_source", JS_RESERVED_VID = "rvid", JS_ASSIGN_ROUNDS = "asgn_rnds", JS_DISCOUNT = "disc";

        public int mSource = 0; // one of BaseJob.SOURCE_*
        public int mCreator = 0; // ID of whoever created this job, interpreted according to job source
        public long mAssignWhen = 0; // timestamp (s)
        public long mAcceptWhen = 0;
        /**
         * Kept in ms; read and written in seconds.
         */
        public long mEstimatedWhen = 0;
        public long mAssignedDriver = 0; // assigned driver's ID, 0 = unassigned
        /**
         * Kept in ms and written in seconds by detailsToJSON.
         */
        public long mRoundtripStart = 0;
        public long mRoundtripEnd = 0;
        public int mTariffCat = 0; // Tariff category id
        public int mReservedVehicleId = 0; // vehicle id reserved for this job, 0 = no reservation
        public int mAccountId = 0;
        public float mPricePaid = 0;
        public int mPaymentType = 0;
        /**
         * Created by the first addVehicleReject and holds one entry per vehicle.
         */
        public ArrayList<JobReject> mRejects = null;
        public int mRecurrenceId = 0;
        public String mExtSource = ""; // external source in case of SOURCE_EXTERNAL job
        public Discounts mDiscount = null;
        public int mPrio = 0;
        public int mAssignRounds = 0;

        public Account() {}

        /**
         * ewhen is divided back to seconds. The optional keys (recid, vawhen, rjc, ext_source,
         * disc) are added only when set, and only the reject count goes here, not the rejects
         * themselves.
         */
        public JSONObject toJSON() throws JSONException {
            JSONObject js_out = new JSONObject();
            js_out.put(JS_SOURCE, mSource);
            js_out.put(JS_DRIVER, mAssignedDriver);
            js_out.put(JS_CREATOR, mCreator);
            js_out.put(JS_ASSIGNWHEN, mAssignWhen);
            js_out.put(JS_ASSIGN_ROUNDS, mAssignRounds);
            js_out.put(JS_PRICEPAID, mPricePaid);
            js_out.put(JS_PAYMENTTYPE, mPaymentType);
            js_out.put(JS_TARIFFCAT, mTariffCat);
            js_out.put(JS_ESTIMATEDWHEN, mEstimatedWhen / 1000);
            js_out.put(JS_RESERVED_VID, mReservedVehicleId);
            js_out.put(JS_ACCOUNT_ID, mAccountId);
            js_out.put(JS_PRIO, mPrio);
            if(mRecurrenceId != 0)
                js_out.put(JS_RECURRENCE_ID, mRecurrenceId);

            if (mAcceptWhen != 0)
                js_out.put(JS_ACCEPTWHEN, mAcceptWhen);

            if (mRejects != null && mRejects.size() > 0)
                js_out.put(JS_REJECTCOUNT, mRejects.size());
            if(mExtSource != null)
                js_out.put(JS_EXT_SOURCE, mExtSource);

            if (mDiscount != null && mDiscount.hasDiscount()) {
                js_out.put(JS_DISCOUNT, mDiscount.toJSON());
            }

            return js_out;
        }

        /**
         * Adds to the caller's object rather than building a new one, so it can extend toJSON
         * output; each reject is written as the array from JobReject.toJSONArray.
         */
        public void detailsToJSON(JSONObject js_out) throws JSONException {

            if (mRejects != null && mRejects.size() > 0) {
                JSONArray rejectsArr = new JSONArray();
                for (JobReject rejection : mRejects) {
                    rejectsArr.put(rejection.toJSONArray());
                }
                js_out.put(JS_REJECTS, rejectsArr);
            }

            // roundtrip times are kept in ms and sent in seconds
            js_out.put(JS_ROUNDTRIP_START, mRoundtripStart / 1000);
            js_out.put(JS_ROUNDTRIP_END, mRoundtripEnd / 1000);
        }

        /**
         * Reads the keys toJSON writes, except the reject count and ext_source; ewhen arrives in
         * seconds and is stored in ms, and a disc object replaces mDiscount.
         */
        private void fromJSON(JSONObject js) {

            mSource = js.optInt(JS_SOURCE);
            mEstimatedWhen = js.optLong(JS_ESTIMATEDWHEN) * 1000;
            mAssignWhen = js.optLong(JS_ASSIGNWHEN, 0);
            mAssignRounds = js.optInt(JS_ASSIGN_ROUNDS, 0);
            mAssignedDriver = js.optLong(JS_DRIVER, 0);
            mAcceptWhen = js.optLong(JS_ACCEPTWHEN, 0);
            mPricePaid = (float) js.optDouble(JS_PRICEPAID, 0);
            mPaymentType = js.optInt(JS_PAYMENTTYPE);
            mTariffCat = js.optInt(JS_TARIFFCAT);
            mReservedVehicleId = js.optInt(JS_RESERVED_VID);
            mAccountId = js.optInt(JS_ACCOUNT_ID);
            mRecurrenceId = js.optInt(JS_RECURRENCE_ID);
            mPrio = js.optInt(JS_PRIO, 0);
            JSONObject discount;
            if ((discount = js.optJSONObject(JS_DISCOUNT)) != null) {
                mDiscount = new Discounts(discount);
            }

        }

        public int rejectsCount() {
            return mRejects != null ? mRejects.size() : 0;
        }
    }

    /**
     * Extra job data whose main store is mTags, a JSON string. Fare, passengers and clients are
     * parsed from it, and toJSON writes it back, so those values round-trip only inside the tags.
     */
    public static class Extra {
        public static final String JS_INFO = "info";
        public static final String JS_PASSENGERS = "passengers";
        public static final String JS_ACCOUNT_EXTRA = "acc_extra";
        public static final String JS_REFERENCE = "reference";
        public static final String JS_PROJECT = "project";
        public static final String JS_COST_CODE = "cost_code";
        public static final String JS_GARAGE_ID = "grg";
        public static final String JS_PAYWHEN = "payw";
        public static final String JS_PROVIDER_ID = "pidx";
        public static final String JS_PROVIDER_NAME = "pname";
        public static final String JS_TAGS = "tags";
        public static final String JS_VEHICLE_TYPE = "vtype";

        public String mInfo = "";
        /**
         * Holds JSON text; toJSON throws if it is not parsable.
         */
        public String mTags = "{}";
        public RideFare mRideFare = null;
        public int mPayWhen = 0;
        public int mGarageId = 0;
        public int mVehicleType = 0;
        public int mProviderIdx = 0;
        public String mProviderName = null;
        public int mPassengers = 0;
        public int mBags = 0;
        public ArrayList<SharePerson> mClients;
        public String mReference = "";
        public String mProject = "";
        public String mCostCode = "";


        /**
         * cached parsed form of mTags
         */
        protected JSONObject _jsonTags = null;


        /**
         * Top-level grg, pidx and pname are read first and then overridden by the same keys inside
         * tags when present. Passengers, fare and clients come only from tags, and without tags
         * the fare is null and mTags is reset to an empty object.
         */
        public void fromJSON(JSONObject js) {
            mInfo = js.optString("info", "");

            JSONObject tags = js.optJSONObject("tags");
            mTags = (tags == null ? "{}" : tags.toString());

            mRideFare = (tags != null ? RideFare.createFromJSON(tags.optJSONObject("fare")) : null);

            mPayWhen = js.optInt("payw", 0);
            mGarageId = js.optInt("grg", 0);
            mProviderIdx = js.optInt("pidx", 0);
            mProviderName = js.optString("pname", null);
            mVehicleType = js.optInt("vtype", 0);
            if (tags != null) {
                mPassengers = tags.optInt("passengers", 0);
                mGarageId = tags.optInt("grg", mGarageId);
                mProviderIdx = tags.optInt("pidx", mProviderIdx);
                mProviderName = tags.optString("pname", mProviderName);
                JSONArray clients = tags.optJSONArray("clients");
                // mClients is replaced only when the tags hold a non-empty clients array, so
                // otherwise its previous value stays; an entry that throws JSONException is logged
                // and skipped.
                if(clients != null && clients.length() > 0) {

                    mClients = new ArrayList<>();
                    for(int i=0; i < clients.length(); i++) {
                        try {
                            JSONObject js_p = (JSONObject) clients.get(i);
                            SharePerson sp = new SharePerson();
                            sp.mName = js_p.optString("name");
                            sp.mId = js_p.optLong("client_id");
                            sp.phone = js_p.optString("phone");
                            mClients.add(sp);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }

        /**
         * Rebuilds the tags from mTags and sets acc_extra from the reference, project and cost
         * code fields, replacing any acc_extra already there. grg and pidx prefer the values in
         * the tags over the fields, as fromJSON does.
         */
        public JSONObject toJSON() throws JSONException {
            JSONObject js = new JSONObject();
            js.put(JS_INFO, mInfo);
            js.put("vtype", mVehicleType);

            JSONObject js_tags = new JSONObject(mTags);

            JSONObject js_acc_extra = new JSONObject();
            js_acc_extra.put(JS_REFERENCE, mReference);
            js_acc_extra.put(JS_PROJECT, mProject);
            js_acc_extra.put(JS_COST_CODE, mCostCode);
            js_tags.put(JS_ACCOUNT_EXTRA, js_acc_extra);

            js.put(JS_TAGS, js_tags);
            if (mPayWhen != 0)
                js.put("payw", mPayWhen);
            if (mProviderName != null)
                js.put("pname", mProviderName);
            js.put("grg", js_tags.optInt("grg", mGarageId));
            js.put("pidx", js_tags.optInt("pidx", mProviderIdx));
            return js;
        }

        /**
         * Synchronized, so concurrent first calls parse mTags only once. Null or unparsable tags
         * give an empty object. Later changes to mTags are not seen until setJsonTags replaces the
         * cache, and callers get the cached object itself, so their edits persist.
         */
        public synchronized JSONObject getJsonTags() {
            if (_jsonTags == null) {
                if (mTags != null) {
                    try {
                        _jsonTags = new JSONObject(mTags);
                    } catch (JSONException e) { }
                }
                if (_jsonTags == null) {
                    _jsonTags = new JSONObject();
                }
            }
            return _jsonTags;
        }

        /**
         * Replaces the cache without touching mTags, so toJSON and getJSONExtras, which read
         * mTags, do not see the new value.
         */
        public synchronized void setJsonTags(JSONObject v) {
            _jsonTags = v;
        }
    }
}
