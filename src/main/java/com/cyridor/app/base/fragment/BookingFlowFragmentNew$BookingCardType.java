package com.cyridor.app.base.fragment;

import android.support.v7.widget.RecyclerView$ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyridor.app.base.fragment.adapter.BookingFlowNewRecyclerAdapter;
import com.cyridor.app.base.fragment.adapter.BookingFlowNewRecyclerAdapter$ViewHolderCompanyCard;
import com.cyridor.app.base.fragment.adapter.BookingFlowNewRecyclerAdapter$ViewHolderEstimatedPriceCard;
import com.cyridor.app.base.fragment.adapter.BookingFlowNewRecyclerAdapter$ViewHolderExtraCard;
import com.cyridor.app.base.fragment.adapter.BookingFlowNewRecyclerAdapter$ViewHolderInfoCard;
import com.cyridor.app.base.fragment.adapter.BookingFlowNewRecyclerAdapter$ViewHolderPaymentCard;
import com.cyridor.app.base.fragment.adapter.BookingFlowNewRecyclerAdapter$ViewHolderRequirementsCard;
import com.cyridor.app.base.fragment.adapter.BookingFlowNewRecyclerAdapter$ViewHolderRideShareCard;
import com.cyridor.app.base.fragment.adapter.BookingFlowNewRecyclerAdapter$ViewHolderRouteCard;
import com.cyridor.app.base.fragment.adapter.BookingFlowNewRecyclerAdapter$ViewHolderSelectedVehicle;
import com.cyridor.app.base.fragment.adapter.BookingFlowNewRecyclerAdapter$ViewHolderTimeCard;
import com.cyridor.app.base.fragment.adapter.BookingFlowNewRecyclerAdapter$ViewHolderVoucherCard;
import com.cyridor.panama.app.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Each card type pairs a layout with its view holder class, and holders are built by reflection.
 * Renaming a holder or changing its constructor breaks that type at run time, not at compile time.
 */
public enum BookingFlowFragmentNew$BookingCardType {
    ROUTE(R.layout.booking_flow_card_route, BookingFlowNewRecyclerAdapter$ViewHolderRouteCard.class),
    TIME(R.layout.booking_flow_card_time, BookingFlowNewRecyclerAdapter$ViewHolderTimeCard.class),
    EXTRA(R.layout.booking_flow_card_extra, BookingFlowNewRecyclerAdapter$ViewHolderExtraCard.class),
    COMPANY(R.layout.booking_flow_card_company, BookingFlowNewRecyclerAdapter$ViewHolderCompanyCard.class),
    REQUIREMENTS(R.layout.booking_flow_card_requirements, BookingFlowNewRecyclerAdapter$ViewHolderRequirementsCard.class),
    ESTIMATED_PRICE(R.layout.booking_flow_card_estimated_price, BookingFlowNewRecyclerAdapter$ViewHolderEstimatedPriceCard.class),
    RIDESHARE(R.layout.booking_flow_card_rideshare, BookingFlowNewRecyclerAdapter$ViewHolderRideShareCard.class),
    PAYMENT(R.layout.booking_flow_card_payment, BookingFlowNewRecyclerAdapter$ViewHolderPaymentCard.class),
    VOUCHER(R.layout.booking_flow_card_voucher, BookingFlowNewRecyclerAdapter$ViewHolderVoucherCard.class),
    INFO(R.layout.booking_flow_card_info, BookingFlowNewRecyclerAdapter$ViewHolderInfoCard.class),
    SELECTED_VEHICLE(R.layout.booking_flow_card_selected_vehicle, BookingFlowNewRecyclerAdapter$ViewHolderSelectedVehicle.class);

    private int layoutResourceId;
    private Class<?> viewHolderClass;

    BookingFlowFragmentNew$BookingCardType(int layoutResourceId, Class<?> viewHolderClass) {
        this.layoutResourceId = layoutResourceId;
        this.viewHolderClass = viewHolderClass;
    }

    /**
     * The holder class needs a public constructor taking (BookingFlowNewRecyclerAdapter, View).
     * getConstructor() finds public constructors only.
     */
    public final RecyclerView$ViewHolder getViewHolder(BookingFlowNewRecyclerAdapter adapter, ViewGroup parent) {
        try {
            Constructor<?> constructor = viewHolderClass.getConstructor(BookingFlowNewRecyclerAdapter.class, View.class);
            // attachToRoot is false because RecyclerView attaches holder views itself. The parent
            // is still passed so layout params are resolved.
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutResourceId, parent, false);
            // Errors thrown by the holder constructor arrive wrapped in InvocationTargetException.
            return (RecyclerView$ViewHolder) constructor.newInstance(adapter, view);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        // Any reflective failure is only printed, so callers receive null instead of a holder.
        return null;
    }
}
