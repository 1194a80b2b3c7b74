package com.cyridor.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyridor.app.base.fragment.adapter.PlaceAutoCompleteAdapter;
import com.cyridor.datatypes.ridepoint.AddressLocation;
import com.cyridor.geo.Location;
import com.cyridor.panama.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the address search list: search results first, then recents, then favorites. A row's click selects it;
 * its star adds it to the favorites (a favorite's star removes it), and a recent's cross removes the recent.
 */
public class AddressSearchRecyclerAdapter extends RecyclerView.Adapter<AddressSearchRecyclerAdapter.ViewHolder> {

    /**
     * What a row stands for: type 0 a search result, 1 a recent, 2 a favorite.
     */
    public abstract static class Address {
        private final String mDescription;
        String mDetail;

        Address(String description, String detail) {
            mDescription = description;
            mDetail = detail;
        }

        public String getDescription() {
            return mDescription;
        }

        public abstract int getAddressType();
    }

    /**
     * A search result: a place from the place search, or an address from the geocoder.
     */
    public static class AddressSearch extends Address {
        private PlaceAutoCompleteAdapter.PlaceAutocomplete mPlaceAutocomplete;
        private AddressLocation mAddressLocation;

        public AddressSearch(String description, String detail, PlaceAutoCompleteAdapter.PlaceAutocomplete placeAutocomplete) {
            super(description, detail);
            mPlaceAutocomplete = placeAutocomplete;
        }

        public AddressSearch(String description, String detail, AddressLocation addressLocation) {
            super(description, detail);
            mAddressLocation = addressLocation;
        }

        public PlaceAutoCompleteAdapter.PlaceAutocomplete getPlaceAutocomplete() {
            return mPlaceAutocomplete;
        }

        /** Throws IllegalStateException for a place, which has no address until it is looked up. */
        public AddressLocation getAddressLocation() {
            if (mAddressLocation == null) {
                throw new IllegalStateException("no address for " + getDescription());
            }
            return mAddressLocation;
        }

        @Override
        public int getAddressType() {
            return 0;
        }
    }

    /** A location the client keeps: a recent or a favorite. */
    abstract static class KeptAddress extends Address {
        private final Location mLocation;

        KeptAddress(String description, Location location) {
            super(description, null);
            mLocation = location;
        }

        public Location getLocation() {
            return mLocation;
        }
    }

    public static class AddressRecent extends KeptAddress {
        public AddressRecent(String description, Location location) {
            super(description, location);
        }

        @Override
        public int getAddressType() {
            return 1;
        }
    }

    public static class AddressFavorite extends KeptAddress {
        public AddressFavorite(String description, Location location) {
            super(description, location);
        }

        @Override
        public int getAddressType() {
            return 2;
        }
    }

    /**
     * Hears what is done to a row, by its position.
     */
    public interface AddressSearchRecyclerAdapterCallback {
        void addFavorite(int pos);

        void removeFavorite(int pos);

        void removeRecent(int pos);

        void selectedAddress(int pos);
    }

    private static final String[] ICONS = {"\u2315", "\u231a", "\u2605"};

    private final Context mContext;
    private final AddressSearchRecyclerAdapterCallback mCallback;
    /** The rows by type: search results, recents, favorites. */
    private final List<List<Address>> mSections = new ArrayList<>();

    public AddressSearchRecyclerAdapter(Context context, AddressSearchRecyclerAdapterCallback callback) {
        mContext = context;
        mCallback = callback;
        for (int type = 0; type < 3; type++) {
            mSections.add(new ArrayList<Address>());
        }
    }

    /** Replaces the search rows (null clears them); true when there were or are search rows. */
    public boolean setSearchResults(ArrayList<AddressSearch> results) {
        return setSection(0, results);
    }

    public void setRecents(ArrayList<AddressRecent> recents) {
        setSection(1, recents);
    }

    public void setFavorites(ArrayList<AddressFavorite> favorites) {
        setSection(2, favorites);
    }

    private boolean setSection(int type, List<? extends Address> addresses) {
        List<Address> section = mSections.get(type);
        boolean changed = !section.isEmpty() || (addresses != null && !addresses.isEmpty());
        section.clear();
        if (addresses != null) {
            section.addAll(addresses);
        }
        notifyDataSetChanged();
        return changed;
    }

    /** Adds the row at the end of its type's rows, with the detail line given (null for none). */
    public void addItem(String detail, Address address) {
        address.mDetail = detail;
        mSections.get(address.getAddressType()).add(address);
        notifyItemInserted(start(address.getAddressType() + 1) - 1);
    }

    public void removeItem(int position) {
        Address address = getAddressAtPosition(position);
        if (address != null) {
            mSections.get(address.getAddressType()).remove(address);
            notifyItemRemoved(position);
        }
    }

    /** The row's address; null for a position outside the list. */
    public Address getAddressAtPosition(int position) {
        for (List<Address> section : mSections) {
            if (position >= 0 && position < section.size()) {
                return section.get(position);
            }
            position -= section.size();
        }
        return null;
    }

    /** Position of the first row of the type. */
    private int start(int type) {
        int position = 0;
        for (int i = 0; i < type; i++) {
            position += mSections.get(i).size();
        }
        return position;
    }

    @Override
    public int getItemCount() {
        return start(mSections.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_address_search_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Address address = getAddressAtPosition(position);
        int type = address.getAddressType();
        holder.mIcon.setText(ICONS[type]);
        holder.mDescription.setText(address.getDescription());
        holder.mDetail.setText(address.mDetail);
        holder.mDetail.setVisibility(address.mDetail != null ? View.VISIBLE : View.GONE);
        holder.mFavorite.setText(type == 2 ? "\u2605" : "\u2606");
        holder.mRemove.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView mIcon, mDescription, mDetail, mFavorite, mRemove;

        ViewHolder(View view) {
            super(view);
            mIcon = (TextView) view.findViewById(R.id.view_address_search_row_icon);
            mDescription = (TextView) view.findViewById(R.id.view_address_search_row_description);
            mDetail = (TextView) view.findViewById(R.id.view_address_search_row_detail);
            mFavorite = (TextView) view.findViewById(R.id.view_address_search_row_favorite);
            mRemove = (TextView) view.findViewById(R.id.view_address_search_row_remove);
            view.setOnClickListener(this);
            mFavorite.setOnClickListener(this);
            mRemove.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            Address address = getAddressAtPosition(position);
            if (address == null) {
                return;
            }
            if (v == mRemove) {
                mCallback.removeRecent(position);
            } else if (v == mFavorite && address.getAddressType() == 2) {
                mCallback.removeFavorite(position);
            } else if (v == mFavorite) {
                mCallback.addFavorite(position);
            } else {
                mCallback.selectedAddress(position);
            }
        }
    }
}
