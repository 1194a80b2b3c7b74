/*
 * Lists the booking screen's cards in a RecyclerView and keeps the list in step with card state.
 * mCards holds every added card, and mVisibleCards holds the listed ones in the same relative
 * order. refreshVisible walks both lists together and sends fine-grained insert, change and remove
 * notices. Card types map to view types by ordinal, and each holder builds its text from
 * BookingManager or the app's managers on bind.
 */
package com.cyridor.app.base.fragment.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.fragment.BookingFlowFragmentNew.BookingCard;
import com.cyridor.app.base.fragment.BookingFlowFragmentNew.BookingCardType;
import com.cyridor.app.base.fragment.BookingFlowPaymentDialogFragment;
import com.cyridor.app.live.VehicleItemMap.VehicleItem;
import com.cyridor.app.managers.BookingManager;
import com.cyridor.app.managers.PaymentMethodManager.PaymentOption;
import com.cyridor.app.managers.ProviderManager.ProviderListItem;
import com.cyridor.datatypes.ridepoint.RidePoint;
import com.cyridor.devicetracker.datatypes.Route;
import com.cyridor.devicetracker.datatypes.SharedRideExtras;
import com.cyridor.geo.DistanceFormatter;
import com.cyridor.panama.app.R;
import com.cyridor.util.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * The booking screen's cards: every card added, of which those that shouldShow() are listed, in
 * the order added. Each card type has its own layout and view holder (BookingCardType); a holder
 * shows its card's values from BookingManager and passes clicks to the card while it is clickable.
 */
public class BookingFlowNewRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final Context mContext;
    final CyriDorAppBase mApp;
    /**
     * Every card in the order added; cards are never removed.
     */
    private final List<BookingCard> mCards = new ArrayList<>();
    /**
     * The cards now listed; always an ordered subsequence of mCards, which refreshVisible depends
     * on.
     */
    private final List<BookingCard> mVisibleCards = new ArrayList<>();
    /**
     * When set, cards whose conditions are met are left out of the list as well.
     */
    private boolean mUnmetOnly = false;

    public BookingFlowNewRecyclerAdapter(Context context) {
        mContext = context;
        // The context must be an Activity, or this cast fails.
        mApp = (CyriDorAppBase) ((Activity) context).getApplication();
    }

    public void addBookingCard(BookingCard card) {
        mCards.add(card);
    }

    /** Lists only the cards whose conditions are unmet. */
    public void setUnmetOnly(boolean unmetOnly) {
        mUnmetOnly = unmetOnly;
    }

    /**
     * Covers the cards added so far only; a card added later is not subscribed.
     */
    public void subscribeAll() {
        for (BookingCard card : mCards) {
            mApp.getBookingManager().addListener(card);
        }
    }

    public void unsubscribeAll() {
        for (BookingCard card : mCards) {
            mApp.getBookingManager().removeListener(card);
        }
    }

    /** Hidden cards don't count. */
    public boolean areAllConditionsMet() {
        // Ignores mUnmetOnly. With no cards, or only hidden ones, the result is true.
        for (BookingCard card : mCards) {
            if (card.shouldShow() && !card.areConditionsMet()) {
                return false;
            }
        }
        return true;
    }

    /** Lists the cards that show now (unmet ones only, if so set), in place: cards that stay are rebound, the others come and go. */
    public void refreshVisible() {
        // The next slot in mVisibleCards; it advances only past cards that stay listed.
        int position = 0;
        for (BookingCard card : mCards) {
            // Because both lists share one order, a card that is listed must be at this slot. For
            // cards A, B and C with [A, C] listed, B finds C at slot 1, so it is not listed there.
            boolean listed = position < mVisibleCards.size() && mVisibleCards.get(position) == card;
            // Uses the same hidden and unmet rules as areAllConditionsMet. With unmetOnly set, a
            // card that becomes met is removed.
            if (card.shouldShow() && !(mUnmetOnly && card.areConditionsMet())) {
                if (listed) {
                    notifyItemChanged(position);
                } else {
                    // Continuing the example, B is inserted at slot 1 and C is then found at slot
                    // 2 and rebound.
                    mVisibleCards.add(position, card);
                    notifyItemInserted(position);
                }
                position++;
            } else if (listed) {
                // The slot does not advance, so the next card is compared against whatever moved
                // into it.
                mVisibleCards.remove(position);
                notifyItemRemoved(position);
            }
        }
    }

    public void notifyCardChanged(BookingCard card) {
        // A card that is not listed sends no notice.
        int position = mVisibleCards.indexOf(card);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        return mVisibleCards.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The card type's ordinal is the view type, which onCreateViewHolder turns back into the
        // type.
        return mVisibleCards.get(position).getType().ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each BookingCardType builds the holder class that goes with its layout.
        return BookingCardType.values()[viewType].getViewHolder(this, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((CardViewHolder) holder).bind(mVisibleCards.get(position));
    }

    /** A card's view: its title (in the layout) and its values, and the click that opens the card's dialog. */
    public abstract static class CardViewHolder extends RecyclerView.ViewHolder {
        final BookingFlowNewRecyclerAdapter mAdapter;
        final TextView mValue;
        /**
         * Null until the first bind, and clicks are ignored until then.
         */
        BookingCard mCard;

        CardViewHolder(BookingFlowNewRecyclerAdapter adapter, View view) {
            super(view);
            mAdapter = adapter;
            mValue = (TextView) view.findViewById(R.id.booking_flow_card_text_view_value);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An unclickable card's click does nothing; that is checked again on each
                    // click, not only at bind.
                    if (mCard != null && mCard.isClickable()) {
                        mCard.onCardClick();
                    }
                }
            });
        }

        void bind(BookingCard card) {
            mCard = card;
            mValue.setText(getValue(mAdapter.mApp.getBookingManager()));
            // The first color is used when the card's conditions are met, the second when they are
            // not.
            mValue.setTextColor(card.areConditionsMet() ? 0xFF333333 : 0xFFD32F2F);
        }

        String string(int resId) {
            return mAdapter.mContext.getString(resId);
        }

        abstract String getValue(BookingManager bm);
    }

    public static class ViewHolderRouteCard extends CardViewHolder {
        public ViewHolderRouteCard(BookingFlowNewRecyclerAdapter adapter, View view) {
            super(adapter, view);
        }

        String point(RidePoint point, int unsetRes) {
            // An invalid point shows the given "not set" text; a valid one shows its location on a
            // single line, with line breaks replaced by commas.
            return point.isValid() ? point.getLocation().stringifyLocal().replace("\n", ", ") : string(unsetRes);
        }

        @Override
        String getValue(BookingManager bm) {
            return point(bm.getRidePointFrom(), R.string.Pick_up_not_set) + "\n" + point(bm.getRidePointTo(), R.string.Destination_not_set);
        }
    }

    public static class ViewHolderTimeCard extends CardViewHolder {
        public ViewHolderTimeCard(BookingFlowNewRecyclerAdapter adapter, View view) {
            super(adapter, view);
        }

        @Override
        String getValue(BookingManager bm) {
            // A ride for now shows "Now"; a later one shows the date and time from
            // BookingManager's when.
            if (!bm.isLater()) {
                return string(R.string.Now);
            }
            long when = bm.getWhen().getTimeInMillis();
            return TimeFormatter.jobWhenStringDate(when) + " " + TimeFormatter.jobWhenStringTime(when);
        }
    }

    public static class ViewHolderExtraCard extends CardViewHolder {
        public ViewHolderExtraCard(BookingFlowNewRecyclerAdapter adapter, View view) {
            super(adapter, view);
        }

        @Override
        String getValue(BookingManager bm) {
            return bm.getPassengers() + " " + string(R.string.people) + ", " + bm.getBags() + " " + string(R.string.bags)
                    + (bm.getVehicleType() != null ? ", " + bm.getVehicleType().name : "");
        }
    }

    public static class ViewHolderCompanyCard extends CardViewHolder {
        public ViewHolderCompanyCard(BookingFlowNewRecyclerAdapter adapter, View view) {
            super(adapter, view);
        }

        @Override
        String getValue(BookingManager bm) {
            ProviderListItem item = mCard.bookingFragment.getProviderListItem();
            return item != null ? item.mProvider.mName : string(R.string.Select_company);
        }
    }

    public static class ViewHolderRequirementsCard extends CardViewHolder {
        public ViewHolderRequirementsCard(BookingFlowNewRecyclerAdapter adapter, View view) {
            super(adapter, view);
        }

        @Override
        String getValue(BookingManager bm) {
            return string(R.string.Flight_from) + ": " + (bm.getFlightNumberFrom() != null ? bm.getFlightNumberFrom() : "-") + "\n"
                    + string(R.string.Flight_to) + ": " + (bm.getFlightNumberTo() != null ? bm.getFlightNumberTo() : "-");
        }
    }

    public static class ViewHolderEstimatedPriceCard extends CardViewHolder {
        public ViewHolderEstimatedPriceCard(BookingFlowNewRecyclerAdapter adapter, View view) {
            super(adapter, view);
        }

        @Override
        String getValue(BookingManager bm) {
            Route route = bm.getRouteUpdater().getRoute();
            // The duration is divided by 60 and rounded, so 450 gives "8 min".
            return DistanceFormatter.distanceToString(route.mDistance) + ", " + Math.round(route.mEstDuration / 60.0) + " min";
        }
    }

    public static class ViewHolderRideShareCard extends CardViewHolder {
        public ViewHolderRideShareCard(BookingFlowNewRecyclerAdapter adapter, View view) {
            super(adapter, view);
        }

        @Override
        String getValue(BookingManager bm) {
            SharedRideExtras extras = bm.getSharedRideExtras();
            // No extras, or extras for a ride that is not shared, show a dash.
            if (extras == null || !extras.mIsSharedRide) {
                return "-";
            }
            return TimeFormatter.jobWhenStringDate(extras.mEarliestPickup) + " " + TimeFormatter.jobWhenStringTime(extras.mEarliestPickup)
                    + " - " + TimeFormatter.jobWhenStringTime(extras.mLatestArrival);
        }
    }

    public static class ViewHolderPaymentCard extends CardViewHolder {
        public ViewHolderPaymentCard(BookingFlowNewRecyclerAdapter adapter, View view) {
            super(adapter, view);
        }

        @Override
        String getValue(BookingManager bm) {
            PaymentOption option = mAdapter.mApp.getPaymentMethodManager().getSelectedPaymentOption();
            // With nothing selected, the card asks the user to select a payment option.
            return option != null ? BookingFlowPaymentDialogFragment.getOptionName(mAdapter.mContext, option) : string(R.string.Select_payment);
        }
    }

    public static class ViewHolderVoucherCard extends CardViewHolder {
        public ViewHolderVoucherCard(BookingFlowNewRecyclerAdapter adapter, View view) {
            super(adapter, view);
        }

        @Override
        String getValue(BookingManager bm) {
            // Shows only the count of selected vouchers, for example "2" and the vouchers_selected
            // text.
            return bm.getSelectedVouchers().size() + " " + string(R.string.vouchers_selected);
        }
    }

    public static class ViewHolderInfoCard extends CardViewHolder {
        public ViewHolderInfoCard(BookingFlowNewRecyclerAdapter adapter, View view) {
            super(adapter, view);
        }

        @Override
        String getValue(BookingManager bm) {
            return string(R.string.Pick_up_info) + ": " + bm.getPickupInfo() + "\n" + string(R.string.Other_info) + ": " + bm.getInfo();
        }
    }

    public static class ViewHolderSelectedVehicle extends CardViewHolder {
        public ViewHolderSelectedVehicle(BookingFlowNewRecyclerAdapter adapter, View view) {
            super(adapter, view);
        }

        @Override
        String getValue(BookingManager bm) {
            VehicleItem vehicle = bm.getSelectedVehicle();
            // Without a chosen vehicle, the card shows how many live vehicles there are.
            if (vehicle == null) {
                return mAdapter.mApp.getLiveManager().getVehicles().size() + " " + string(R.string.vehicles_near);
            }
            return "#" + vehicle.mVehicleInfo.mNum + " " + vehicle.mVehicleInfo.mCallsign;
        }
    }
}
