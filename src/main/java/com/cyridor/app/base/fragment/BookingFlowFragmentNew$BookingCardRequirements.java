package com.cyridor.app.base.fragment;

import com.cyridor.app.base.dialog.BookingFlowRequirementsDialogFragment;
import com.cyridor.app.managers.BookingManager$BookingManagerEvent;
import com.cyridor.app.managers.ProviderManager$ProviderListItem;
import com.cyridor.job.requirement.JobFieldRequirement;
import com.cyridor.job.requirement.Requirement;

/**
 * Card for the flight numbers that the current provider's requirements ask for.
 */
public class BookingFlowFragmentNew$BookingCardRequirements extends BookingFlowFragmentNew$BookingCard {
    final BookingFlowFragmentNew bookingFragment;

    public BookingFlowFragmentNew$BookingCardRequirements(BookingFlowFragmentNew bookingFlowFragmentNew) {
        super(bookingFlowFragmentNew);
        this.bookingFragment = bookingFlowFragmentNew;
        type = BookingFlowFragmentNew$BookingCardType.REQUIREMENTS;
    }

    @Override
    public void onCardClick() {
        BookingFlowRequirementsDialogFragment fragment = BookingFlowRequirementsDialogFragment.newInstance(requiresFlightFrom(), bookingFragment.mApp.getBookingManager().getFlightNumberFrom(), requiresFlightTo(), bookingFragment.mApp.getBookingManager().getFlightNumberTo());
        // Results come back to the booking fragment under request code 503, so its result handler
        // must check that code.
        fragment.setTargetFragment(bookingFragment, 503);
        fragment.show(bookingFragment.getActivity().getSupportFragmentManager(), "dialog");
    }

    @Override
    public boolean areConditionsMet() {
        // Only JobFieldRequirement entries with field "flight" and node "from" or "to" are
        // checked. Every other requirement passes.
        ProviderManager$ProviderListItem item = bookingFragment.mApp.getProviderManager().getProviderItemById(bookingFragment.mApp.getBookingManager().getProviderId());
        if (item != null && item.mReqs != null && item.mReqs.size() > 0) {
            boolean ret = true;
            for (Requirement req : item.mReqs) {
                // This only handles flight requirements
                if (req instanceof JobFieldRequirement) {
                    if (((JobFieldRequirement) req).mField.equals("flight")) {
                        if (((JobFieldRequirement) req).mNode.equals("from")) {
                            // Missing means null only, so an empty flight number counts as given.
                            // Optional requirements always pass.
                            ret &= ((JobFieldRequirement) req).mOptional || bookingFragment.mApp.getBookingManager().getFlightNumberFrom() != null;
                        } else if (((JobFieldRequirement) req).mNode.equals("to")) {
                            ret &= ((JobFieldRequirement) req).mOptional || bookingFragment.mApp.getBookingManager().getFlightNumberTo() != null;
                        }
                    }
                }
            }
            return ret;
        } else {
            // With no provider item or no requirements, the card never blocks booking.
            return true;
        }
    }

    /**
     * True for any flight "from" requirement, optional or not. This only decides whether the
     * dialog asks for that number.
     */
    public boolean requiresFlightFrom() {
        ProviderManager$ProviderListItem item = bookingFragment.mApp.getProviderManager().getProviderItemById(bookingFragment.mApp.getBookingManager().getProviderId());
        if (item != null && item.mReqs != null && item.mReqs.size() > 0) {
            for (Requirement req : item.mReqs) {
                // This only handles flight requirements
                if (req instanceof JobFieldRequirement) {
                    if (((JobFieldRequirement) req).mField.equals("flight")) {
                        if (((JobFieldRequirement) req).mNode.equals("from")) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    public boolean requiresFlightTo() {
        ProviderManager$ProviderListItem item = bookingFragment.mApp.getProviderManager().getProviderItemById(bookingFragment.mApp.getBookingManager().getProviderId());
        if (item != null && item.mReqs != null && item.mReqs.size() > 0) {
            for (Requirement req : item.mReqs) {
                // This only handles flight requirements
                if (req instanceof JobFieldRequirement) {
                    if (((JobFieldRequirement) req).mField.equals("flight")) {
                        if (((JobFieldRequirement) req).mNode.equals("to")) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    @Override
    public void onBookingManagerEvent(BookingManager$BookingManagerEvent event) {
        // Vehicle, company and requirement changes can all swap the provider whose requirements
        // this card reads.
        if (event == BookingManager$BookingManagerEvent.VEHICLE_CHANGED || event == BookingManager$BookingManagerEvent.COMPANY_CHANGED || event == BookingManager$BookingManagerEvent.REQUIREMENTS_CHANGED) {
            bookingFragment.mCardRecyclerAdapter.notifyCardChanged(this);
        }
    }

    @Override
    public boolean shouldShow() {
        // Shown only when the provider has a flight "from" or "to" requirement. Otherwise the card
        // is hidden and areConditionsMet() returns true.
        ProviderManager$ProviderListItem item = bookingFragment.mApp.getProviderManager().getProviderItemById(bookingFragment.mApp.getBookingManager().getProviderId());
        if (item != null && item.mReqs != null && item.mReqs.size() > 0) {

            for (Requirement req : item.mReqs) {
                // This only handles flight requirements
                if (req instanceof JobFieldRequirement) {
                    if (((JobFieldRequirement) req).mField.equals("flight")) {
                        if (((JobFieldRequirement) req).mNode.equals("from") || ((JobFieldRequirement) req).mNode.equals("to")) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean isClickable() {
        return true;
    }
}
