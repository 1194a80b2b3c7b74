/*
 * Drives an address bar that switches between three states: a normal display, a search panel
 * listing recents, favorites and autocomplete results, and an edit panel for renaming the shown
 * location. The constructor finds the views, wires their listeners and builds the adapters, and
 * afterwards every state change goes through setCurrentState, which shows or hides the panels with
 * height animations, registers the back-button catcher and tells the callback. Typing posts a
 * SearchRunnable after a 500 ms pause. It starts a local and a world-wide place search under fresh
 * ids, and onResults merges the answers into mSearchResults, counts down mSearchesTotal and fills
 * the list once every current search has answered. Picking a row resolves it to a Location,
 * reports it through AddressSearchCallback and returns the bar to NORMAL.
 */
package com.cyridor.app.base.fragment.components;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.cyridor.app.adapter.AddressSearchRecyclerAdapter;
import com.cyridor.app.adapter.DynamicLinearLayoutManager;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.fragment.adapter.AddressAutoCompleteAdapter;
import com.cyridor.app.base.fragment.adapter.AutoCompleteAdapter;
import com.cyridor.app.base.fragment.adapter.PlaceAutoCompleteAdapter;
import com.cyridor.app.components.fontmaterial.ButtonMaterial;
import com.cyridor.app.components.fontmaterial.TextMaterial;
import com.cyridor.app.managers.FavoritesManager;
import com.cyridor.app.managers.InterfaceManager;
import com.cyridor.app.util.ToPixelsConverter;
import com.cyridor.app.util.ViewAnimators;
import com.cyridor.datatypes.ridepoint.AddressLocation;
import com.cyridor.datatypes.ridepoint.CustomLocation;
import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.devicetracker.datatypes.FixCoords;
import com.cyridor.geo.Location;
import com.cyridor.panama.app.R;

import java.util.ArrayList;
import java.util.Collections;

import jp.wasabeef.recyclerview.animators.FadeInRightAnimator;

public class AddressSearchBarController {

	Activity mActivityContext;
	AddressSearchBarController.AddressSearchCallback mCallback;
	/**
	 * Search ids are static, so every instance shares them. Local ids count down from -1 and
	 * global ids count up from 1, so the two kinds can never be equal, and only the latest of each
	 * still matches when a result comes back.
	 */
	static int sSearchIdLocal = -1;
	static int sSearchIdGlobal = 1;
	/**
	 * Covers every longitude, with latitude kept to ±85 degrees. It is the bounds of the
	 * world-wide search that runs for each query.
	 */
	static final LatLngBounds BOUNDS_WORLD = new LatLngBounds(new LatLng(-85, -180), new LatLng(85, 180));

	EditText mEditEditText, mSearchEditText;
	private LinearLayout mEditStateLinearLayout;
	private LinearLayout mSearchAndNormalStateLinearLayout;
	private LinearLayout mNormalStateLinearLayout;
	private LinearLayout mSearchStateLinearLayout;
	private Button mAddressSearchButton;
	private TextView mNameTextView;
	private TextView mPickupTextView;
	private TextView mDestinationTextView;
	private Button mAddressEditButton;
	private LinearLayout mAddressEditLinearLayout;
	private ButtonMaterial mCancelEditButtonMaterial;
	private ButtonMaterial mRestoreEditButtonMaterial;
	private ButtonMaterial mConfirmEditButtonMaterial;
    ButtonMaterial mClearSearchButtonMaterial;
	private LinearLayout mAddressDisplayLinearLayout;
	private LinearLayout mAddressSearchLinearLayout;
	AutoCompleteAdapter mAutoCompleteAdapter;
	/**
	 * Assigned only in setCurrentState, which the listeners, showSearch, showEdit and the
	 * animation end checks all rely on.
	 */
	AddressSearchBarController.SearchBarState mCurrentState = AddressSearchBarController.SearchBarState.NORMAL;
	/**
	 * The last search that was posted. It is kept so the next keystroke can cancel it and the Done
	 * key can run it at once.
	 */
	AddressSearchBarController.SearchRunnable mCurrentSearchRunnable = null;
	/**
	 * Created without a Looper, so posted searches run on the thread that built the controller.
	 */
	Handler mSearchHandler = new Handler();
	/**
	 * Number of current searches still awaiting results. onResults publishes the merged list when
	 * it reaches 0.
	 */
	int mSearchesTotal = 0;
	TextMaterial mSearchingTextMaterial;
	/**
	 * Stops startSearchAnimation from restarting the rotation while it is already running.
	 */
	private boolean mAnimatingSearch = false;
	CyriDorAppBase mApp;
	AddressSearchRecyclerAdapter mAddressesRecyclerAdapter;
	RecyclerView mAddressesRecyclerView;
	CustomLocation mLocation;
	/**
	 * Null until setBoundsCenter is called. While it is null, each query runs only the world-wide
	 * search.
	 */
	LatLngBounds mLocalBounds = null;
	public Handler mProgressDialogHandler = new Handler();
	GoogleApiClient mGoogleApiClient;
	/**
	 * Posted with a 200 ms delay by selectAddress and removed once the place is resolved, so the
	 * dialog only appears when resolving is slow.
	 */
	public Runnable mProgressDialogRunnable = new Runnable() {
		public void run() {
			AddressSearchBarController.this.mApp.getInterfaceManager().showProgressDialog("ADDRESS_SEARCH",
					AddressSearchBarController.this.mActivityContext.getString(R.string.Finding_location), false, null,
					"\uf1c3");
		}
	};
	private DynamicLinearLayoutManager mLinearLayoutManager;
	/**
	 * Merged results of the current query. The list is also the lock shared by SearchRunnable.run
	 * and onResults, so a new query's clear cannot interleave with a merge.
	 */
	ArrayList<PlaceAutoCompleteAdapter.PlaceAutocomplete> mSearchResults = new ArrayList<>();
	/**
	 * Registered whenever the bar leaves NORMAL. A back press then only returns the bar to NORMAL
	 * and is consumed. In NORMAL it returns false, so back works as usual.
	 */
	private InterfaceManager.BackButtonCatcher mBackButtonCatcher = new InterfaceManager.BackButtonCatcher() {
		public boolean onCatchBackButton() {
			if(AddressSearchBarController.this.mCurrentState != AddressSearchBarController.SearchBarState.NORMAL) {
				AddressSearchBarController.this.setCurrentState(AddressSearchBarController.SearchBarState.NORMAL);
				return true;
			} else {
				return false;
			}
		}
	};

	/**
	 * The application object must be a CyriDorAppBase or the cast throws. fetchViews must run
	 * before setupViews and initOthers, because both attach listeners and adapters to the views it
	 * looks up.
	 */
	public AddressSearchBarController(Activity activityContext, GoogleApiClient googleApiClient, View view, AddressSearchBarController.AddressSearchCallback callback) {
		this.mApp = (CyriDorAppBase) activityContext.getApplicationContext();
		this.mActivityContext = activityContext;
		this.mGoogleApiClient = googleApiClient;
		this.mCallback = callback;
		this.fetchViews(view);
		this.setupViews();
		this.initOthers();
	}

	/**
	 * Only loads and starts the rotation. Making the spinner visible is left to the caller, as
	 * SearchRunnable does just before calling this.
	 */
	public void startSearchAnimation() {
		if(!this.mAnimatingSearch) {
			this.mAnimatingSearch = true;
			Animation a = AnimationUtils.loadAnimation(this.mActivityContext, R.anim.infinite_clockwise_rotation);
			this.mSearchingTextMaterial.startAnimation(a);
		}

	}

	/**
	 * Hides the spinner as well as stopping it, and resets the flag so the next search can start
	 * it again. Calling it when nothing is spinning has no further effect.
	 */
	public void stopSearchAnimation() {
		this.mAnimatingSearch = false;
		this.mSearchingTextMaterial.setVisibility(View.INVISIBLE);
		this.mSearchingTextMaterial.clearAnimation();
	}

	/**
	 * Does nothing when the bar is already NORMAL, because setCurrentState ignores an unchanged
	 * state.
	 */
	public void cancelAction() {
		this.setCurrentState(AddressSearchBarController.SearchBarState.NORMAL);
	}

	/**
	 * Builds a box 0.25 degrees on each side around the point. For example, (10.0, -70.0) gives
	 * south-west (9.875, -70.125) and north-east (10.125, -69.875). The box is used as the bounds
	 * of the next local search.
	 */
	public void setBoundsCenter(double latitude, double longitude) {
		this.mLocalBounds = new LatLngBounds(new LatLng(latitude - 0.125D, longitude - 0.125D), new LatLng(latitude + 0.125D, longitude + 0.125D));
	}

	private void fetchViews(View view) {
		this.mEditEditText = (EditText) view.findViewById(R.id.view_address_search_edit_text_edit);
		this.mEditStateLinearLayout = (LinearLayout) view.findViewById(R.id.view_address_search_linear_layout_edit_state);
		this.mSearchAndNormalStateLinearLayout = (LinearLayout) view.findViewById(R.id.view_address_search_linear_layout_search_and_normal_state);
		this.mAddressesRecyclerView = (RecyclerView) view.findViewById(R.id.view_address_search_recycler_view_addresses);
		this.mSearchEditText = (EditText) view.findViewById(R.id.view_address_search_edit_text_search);
		this.mAddressDisplayLinearLayout = (LinearLayout) view.findViewById(R.id.view_address_search_linear_layout_address_display);
		this.mAddressSearchLinearLayout = (LinearLayout) view.findViewById(R.id.view_address_search_linear_layout_address_search);
		this.mNormalStateLinearLayout = (LinearLayout) view.findViewById(R.id.view_address_search_linear_layout_normal_state);
		this.mSearchStateLinearLayout = (LinearLayout) view.findViewById(R.id.view_address_search_linear_layout_search_state);
		this.mAddressSearchButton = (ButtonMaterial) view.findViewById(R.id.view_address_search_button_address_search);
		this.mNameTextView = (TextView) view.findViewById(R.id.view_address_search_text_view_name);
		this.mPickupTextView = (TextView) view.findViewById(R.id.view_address_search_text_view_pickup);
		this.mDestinationTextView = (TextView) view.findViewById(R.id.view_address_search_text_view_destination);
		this.mAddressEditButton = (ButtonMaterial) view.findViewById(R.id.view_address_search_button_address_edit);
		this.mAddressEditLinearLayout = (LinearLayout) view.findViewById(R.id.view_address_search_linear_layout_address_edit);
		this.mCancelEditButtonMaterial = (ButtonMaterial) view.findViewById(R.id.view_address_search_button_cancel_edit);
		this.mRestoreEditButtonMaterial = (ButtonMaterial) view.findViewById(R.id.view_address_search_button_restore_edit);
		this.mConfirmEditButtonMaterial = (ButtonMaterial) view.findViewById(R.id.view_address_search_button_confirm_edit);
		this.mClearSearchButtonMaterial = (ButtonMaterial) view.findViewById(R.id.view_address_search_button_clear_search);
		this.mSearchingTextMaterial = (TextMaterial) view.findViewById(R.id.view_address_search_text_material_search);
	}

	/**
	 * Called by the owner to choose which of the two labels describes the shown location.
	 */
	public void setPickupStyle(boolean pickup) {
		// Exactly one of the two labels takes space.
		this.mPickupTextView.setVisibility(pickup?View.VISIBLE:View.GONE);
		this.mDestinationTextView.setVisibility(pickup?View.GONE:View.VISIBLE);
	}

	/**
	 * Replaces the shown location and at once updates the name label and the local search bounds
	 * through refresh.
	 */
	public void setLocation(CustomLocation location) {
		this.mLocation = location;
		this.refresh();
	}

	/**
	 * The label is set to Unknown first, so a null location, or one whose stringify returns null,
	 * shows Unknown. Only valid coordinates move the local search box. Otherwise the previous
	 * bounds, or null, stay in place.
	 */
	public void refresh() {
		this.mNameTextView.setText(R.string.Unknown);
		if(this.mLocation != null) {
			String address = this.mLocation.stringify();
			if(address != null) {
				this.mNameTextView.setText(address);
			} else {
				this.mNameTextView.setText(R.string.Unknown);
			}

			Coords coords = this.mLocation.getCoords();
			if(coords != null && coords.isValid()) {
				this.setBoundsCenter(coords.lat, coords.lon);
			}
		}

	}

	/**
	 * The restore button is hidden only when the field already holds the original name, or is
	 * empty for a location with no name. For example, with name "Home", the text "Home" hides it
	 * and "Hom" shows it. A null location always shows it.
	 */
	public void refreshEditControls() {
		if(this.mLocation != null && this.mLocation.getName() != null && this.mEditEditText.getText().toString().equals(this.mLocation.getName()) || this.mLocation != null && this.mLocation.getName() == null && this.mEditEditText.length() == 0) {
			this.mRestoreEditButtonMaterial.setVisibility(View.INVISIBLE);
		} else {
			this.mRestoreEditButtonMaterial.setVisibility(View.VISIBLE);
		}

	}

	private void setupViews() {
		// Toggles between NORMAL and SEARCH. While in EDIT the button does nothing.
		this.mAddressSearchButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (AddressSearchBarController.this.mCurrentState == AddressSearchBarController.SearchBarState.NORMAL) {
					AddressSearchBarController.this.setCurrentState(AddressSearchBarController.SearchBarState.SEARCH);
				} else if (AddressSearchBarController.this.mCurrentState == AddressSearchBarController.SearchBarState.SEARCH) {
					AddressSearchBarController.this.setCurrentState(AddressSearchBarController.SearchBarState.NORMAL);
				}
			}
		});
		// Entering EDIT needs a location and the app's editable-name setting. Without that setting
		// an OK-only dialog is shown instead. A second tap while editing returns to NORMAL.
		this.mAddressEditButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (AddressSearchBarController.this.mCurrentState == AddressSearchBarController.SearchBarState.NORMAL) {
					if (AddressSearchBarController.this.mLocation != null) {
						if (AddressSearchBarController.this.mApp.getAppInfo().getEditableLocationName()) {
							AddressSearchBarController.this.setCurrentState(AddressSearchBarController.SearchBarState.EDIT);
						} else {
							new AlertDialog.Builder(AddressSearchBarController.this.mActivityContext).setTitle(null).setMessage(R.string.unable_to_edit_address).setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create().show();
						}
					}
				} else if (AddressSearchBarController.this.mCurrentState == AddressSearchBarController.SearchBarState.EDIT) {
					AddressSearchBarController.this.setCurrentState(AddressSearchBarController.SearchBarState.NORMAL);
				}
			}
		});
		// Unlike the edit button, this path does not check for a location and stays silent when
		// names are not editable.
		this.mAddressDisplayLinearLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (AddressSearchBarController.this.mCurrentState == AddressSearchBarController.SearchBarState.NORMAL) {
					if (AddressSearchBarController.this.mApp.getAppInfo().getEditableLocationName()) {
						AddressSearchBarController.this.setCurrentState(AddressSearchBarController.SearchBarState.EDIT);
					}
				} else if (AddressSearchBarController.this.mCurrentState == AddressSearchBarController.SearchBarState.EDIT) {
					AddressSearchBarController.this.setCurrentState(AddressSearchBarController.SearchBarState.NORMAL);
				}
			}
		});
		// Only reacts in SEARCH while the field has focus, so text set in other states starts no
		// search and does not toggle the clear button.
		this.mSearchEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (AddressSearchBarController.this.mCurrentState == AddressSearchBarController.SearchBarState.SEARCH && AddressSearchBarController.this.mSearchEditText.hasFocus()) {
					if (s.length() > 0) {
						AddressSearchBarController.this.mClearSearchButtonMaterial.setVisibility(View.VISIBLE);
					} else {
						AddressSearchBarController.this.mClearSearchButtonMaterial.setVisibility(View.GONE);
					}

					// Dropping the pending run means that within any 500 ms burst of typing only
					// the last text is searched.
					if (AddressSearchBarController.this.mCurrentSearchRunnable != null) {
						AddressSearchBarController.this.mSearchHandler.removeCallbacks(AddressSearchBarController.this.mCurrentSearchRunnable);
					}

					// Debounce typing: the search only runs once input pauses
					AddressSearchBarController.this.mCurrentSearchRunnable = new AddressSearchBarController.SearchRunnable(AddressSearchBarController.this, s.toString());
					AddressSearchBarController.this.mSearchHandler.postDelayed(AddressSearchBarController.this.mCurrentSearchRunnable, 500L);
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		// Giving the search field focus is another way into SEARCH. hideSearch clears the focus
		// again, so the next focus change fires this listener anew.
		this.mSearchEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					AddressSearchBarController.this.setCurrentState(AddressSearchBarController.SearchBarState.SEARCH);
				}

			}
		});
		// Focusing the edit field enters EDIT without the location or setting checks the edit
		// button makes.
		this.mEditEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					AddressSearchBarController.this.setCurrentState(AddressSearchBarController.SearchBarState.EDIT);
				}

			}
		});
		this.mSearchEditText.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// On Done the pending search runs at once instead of waiting out the delay. The
				// runnable is kept afterwards, so pressing Done again repeats the last query.
				if (AddressSearchBarController.this.mCurrentState == AddressSearchBarController.SearchBarState.SEARCH && actionId == EditorInfo.IME_ACTION_DONE && AddressSearchBarController.this.mSearchEditText.hasFocus() && AddressSearchBarController.this.mCurrentSearchRunnable != null) {
					AddressSearchBarController.this.mSearchHandler.removeCallbacks(AddressSearchBarController.this.mCurrentSearchRunnable);
					AddressSearchBarController.this.mCurrentSearchRunnable.run();
				}

				// Returning false lets the keyboard's own handling of the action go ahead.
				return false;
			}
		});
		// Leaves EDIT without calling onAddressEdited, so the typed name is not reported.
		this.mCancelEditButtonMaterial.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (AddressSearchBarController.this.mCurrentState == AddressSearchBarController.SearchBarState.EDIT) {
					AddressSearchBarController.this.setCurrentState(AddressSearchBarController.SearchBarState.NORMAL);
				}

			}
		});
		// Keeps the restore button's visibility in step with each change while editing.
		this.mEditEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (AddressSearchBarController.this.mCurrentState == AddressSearchBarController.SearchBarState.EDIT) {
					AddressSearchBarController.this.refreshEditControls();
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		// Resets the field to the location's current name, or empties it when there is none, then
		// hides the restore button through refreshEditControls.
		this.mRestoreEditButtonMaterial.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (AddressSearchBarController.this.mCurrentState == AddressSearchBarController.SearchBarState.EDIT) {
					if (AddressSearchBarController.this.mLocation != null && AddressSearchBarController.this.mLocation.getName() != null) {
						AddressSearchBarController.this.mEditEditText.setText(AddressSearchBarController.this.mLocation.getName());
					} else {
						AddressSearchBarController.this.mEditEditText.setText("");
					}

					AddressSearchBarController.this.refreshEditControls();
				}

			}
		});
		// There are three ways to commit, and each reports the field text through onAddressEdited
		// before returning to NORMAL. When the app setting allows it, or when the location has no
		// name, the text is committed at once. A named location first shows the warning dialog,
		// unless the user has already accepted it once.
		this.mConfirmEditButtonMaterial.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (AddressSearchBarController.this.mCurrentState == AddressSearchBarController.SearchBarState.EDIT) {
					if (AddressSearchBarController.this.mApp.getAppInfo().getEditableLocationNameOrLocal()) {
						AddressSearchBarController.this.mCallback.onAddressEdited(AddressSearchBarController.this.mEditEditText.getText().toString());
						AddressSearchBarController.this.setCurrentState(AddressSearchBarController.SearchBarState.NORMAL);
					} else if (AddressSearchBarController.this.mLocation != null && AddressSearchBarController.this.mLocation.getName() != null) {
						// The flag defaults to true and is cleared only when the user accepts the
						// warning in showEditWarning.
						SharedPreferences preferences = AddressSearchBarController.this.mActivityContext.getSharedPreferences("edit_address", Context.MODE_PRIVATE);
						if (preferences.getBoolean("show_edit_warning", true)) {
							AddressSearchBarController.this.showEditWarning();
						} else {
							AddressSearchBarController.this.mCallback.onAddressEdited(AddressSearchBarController.this.mEditEditText.getText().toString());
							AddressSearchBarController.this.setCurrentState(AddressSearchBarController.SearchBarState.NORMAL);
						}
					} else {
						AddressSearchBarController.this.mCallback.onAddressEdited(AddressSearchBarController.this.mEditEditText.getText().toString());
						AddressSearchBarController.this.setCurrentState(AddressSearchBarController.SearchBarState.NORMAL);
					}
				}

			}
		});
		// Only empties the field. Hiding the clear button and clearing the results are left to the
		// search text watcher, which acts only while the field has focus.
		this.mClearSearchButtonMaterial.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (AddressSearchBarController.this.mCurrentState == AddressSearchBarController.SearchBarState.SEARCH) {
					AddressSearchBarController.this.mSearchEditText.setText("");
				}

			}
		});
	}

	/**
	 * Row types are 0 for a search result, 1 for a recent and 2 for a favorite. If the list is
	 * empty, the bar just returns to NORMAL. A null row, or an unknown type, leaves the state
	 * unchanged.
	 */
	final void selectAddress(int position) {
		if(this.mAddressesRecyclerAdapter.getItemCount() > 0) {
			AddressSearchRecyclerAdapter.Address address = this.mAddressesRecyclerAdapter.getAddressAtPosition(position);
			if(address != null) {
				switch(address.getAddressType()) {
					case 0:
						final AddressSearchRecyclerAdapter.AddressSearch addressSearch = (AddressSearchRecyclerAdapter.AddressSearch)address;
						// Only shown if resolving the place takes noticeably long
						this.mProgressDialogHandler.postDelayed(this.mProgressDialogRunnable, 200L);
						// This adapter resolves synchronously, so the delayed dialog is cancelled
						// at once. If reading the address throws IllegalStateException, nothing is
						// reported, but the bar still returns to NORMAL.
						if(this.mAutoCompleteAdapter instanceof AddressAutoCompleteAdapter) {
							this.mProgressDialogHandler.removeCallbacks(this.mProgressDialogRunnable);
							this.mApp.getInterfaceManager().hideProgressDialog("ADDRESS_SEARCH");
							
							try {
								AddressLocation addressLocation = addressSearch.getAddressLocation();
								Location location = new Location();
								location.mName = addressLocation.stringify();
								location.mCoords = new FixCoords(addressLocation.getGeoPoint().getCoords().lon, addressLocation.getGeoPoint().getCoords().lat);
								this.mCallback.onLocationSelected(location);
							} catch(IllegalStateException e) {
							}

							this.setCurrentState(AddressSearchBarController.SearchBarState.NORMAL);
						} else if(this.mAutoCompleteAdapter instanceof PlaceAutoCompleteAdapter) {
							// Resolution is asynchronous. The callback cancels or hides the
							// progress dialog first, then builds the Location from the first place
							// in the buffer.
							Places.GeoDataApi.getPlaceById(this.mGoogleApiClient, addressSearch.getPlaceAutocomplete().placeId.toString()).setResultCallback(new ResultCallback<PlaceBuffer>() {
								public void onResult(PlaceBuffer places) {
									AddressSearchBarController.this.mProgressDialogHandler.removeCallbacks(AddressSearchBarController.this.mProgressDialogRunnable);
									AddressSearchBarController.this.mApp.getInterfaceManager().hideProgressDialog("ADDRESS_SEARCH");

									
									try {
										if(places.getStatus().isSuccess()) {
											Place place = places.get(0);
											Location location = new Location();
											
											// Avoids repeating the name. Name "Central Station"
											// with address "Main St 1" gives "Central Station,
											// Main St 1", but an address that already starts with
											// the name is used alone.
											if(place.getAddress().toString().startsWith(place.getName().toString()))
												location.mName = place.getAddress().toString();
											else
												location.mName = place.getName() + ", " + place.getAddress();
											location.mCoords = new FixCoords(place.getLatLng().longitude, place.getLatLng().latitude);
											AddressSearchBarController.this.mCallback.onLocationSelected(location);
										}
									} catch(IllegalStateException e) {
									}

									// The bar returns to NORMAL whether or not the lookup
									// succeeded. The buffer is released only after all reads from
									// it are done.
									AddressSearchBarController.this.setCurrentState(AddressSearchBarController.SearchBarState.NORMAL);
									places.release();
								}
							});
						}
						break;

					// Recent and favorite rows already hold a Location, so they are reported
					// directly without a lookup.
					case 1:
						final AddressSearchRecyclerAdapter.AddressRecent item = (AddressSearchRecyclerAdapter.AddressRecent)address;
						this.mCallback.onLocationSelected(item.getLocation());
						this.setCurrentState(AddressSearchBarController.SearchBarState.NORMAL);
						break;
					
					case 2:
						final AddressSearchRecyclerAdapter.AddressFavorite fav = (AddressSearchRecyclerAdapter.AddressFavorite)address;
						this.mCallback.onLocationSelected(fav.getLocation());
						this.setCurrentState(AddressSearchBarController.SearchBarState.NORMAL);
				}

			}
		} else if(this.mCurrentState != AddressSearchBarController.SearchBarState.NORMAL) {
			this.setCurrentState(AddressSearchBarController.SearchBarState.NORMAL);
		}

	}

	private void initOthers() {
		// The controller always builds a place adapter here. Its results arrive through onResults,
		// tagged with the id of the search that produced them.
		this.mAutoCompleteAdapter = new PlaceAutoCompleteAdapter(this.mActivityContext, this.mGoogleApiClient, new PlaceAutoCompleteAdapter.PlaceAutoCompleteCallback() {

			// A result whose id matches neither current id comes from an older query. It does not
			// touch the merged list or the count, but it still triggers showSearch.
			public void onResults(ArrayList<PlaceAutoCompleteAdapter.PlaceAutocomplete> results, int searchId) {
				synchronized(AddressSearchBarController.this.mSearchResults) {
					// Results of stale searches are ignored; local results go first, global ones last
					if(searchId == AddressSearchBarController.sSearchIdLocal) {
						// Local results are reversed and each is inserted at index 0, so they keep
						// their original order ahead of existing rows. For example, [G1] plus
						// local [L1, L2] gives [L1, L2, G1]. A global row that is also local moves
						// up with the local ones.
						Collections.reverse(results);

						for(PlaceAutoCompleteAdapter.PlaceAutocomplete result : results) {
							AddressSearchBarController.this.mSearchResults.remove(result);
							AddressSearchBarController.this.mSearchResults.add(0, result);
						}
					}

					if(searchId == AddressSearchBarController.sSearchIdGlobal) {
						for(PlaceAutoCompleteAdapter.PlaceAutocomplete result : results) {
							if(!AddressSearchBarController.this.mSearchResults.contains(result)) {
								AddressSearchBarController.this.mSearchResults.add(result);
							}
						}
					}

					// Only current searches count down. With bounds set the total starts at 2, so
					// the local answer leaves 1 and the global answer leaves 0. Without bounds it
					// starts at 1.
					if(searchId == AddressSearchBarController.sSearchIdLocal || searchId == AddressSearchBarController.sSearchIdGlobal)
						AddressSearchBarController.this.mSearchesTotal--;
					// Once every current search has answered, each merged result becomes a row
					// labelled with its description. An empty merge clears the search rows
					// instead, and the spinner stops either way.
					if(AddressSearchBarController.this.mSearchesTotal == 0) {
						ArrayList<AddressSearchRecyclerAdapter.AddressSearch> addresses = new ArrayList<>();

						for(PlaceAutoCompleteAdapter.PlaceAutocomplete placeAutocomplete : AddressSearchBarController.this.mSearchResults) {
							addresses.add(new AddressSearchRecyclerAdapter.AddressSearch(placeAutocomplete.description.toString(), null, placeAutocomplete));
						}

						if(addresses.size() > 0) {
							// The list scrolls back to the top only when setSearchResults returns
							// true.
							if(AddressSearchBarController.this.mAddressesRecyclerAdapter.setSearchResults(addresses)) {
								AddressSearchBarController.this.mAddressesRecyclerView.scrollToPosition(0);
							}
						} else if(AddressSearchBarController.this.mAddressesRecyclerAdapter.setSearchResults(null)) {
							AddressSearchBarController.this.mAddressesRecyclerView.scrollToPosition(0);
						}

						AddressSearchBarController.this.stopSearchAnimation();
					}

					// Called on every result so the panel height follows the row count, which
					// getCurrentHeight caps at 5 rows.
					AddressSearchBarController.this.showSearch();
				}
			}
		});
		
		this.mAddressesRecyclerAdapter = new AddressSearchRecyclerAdapter(this.mActivityContext, new AddressSearchRecyclerAdapter.AddressSearchRecyclerAdapterCallback() {

			@Override
			public void addFavorite(int pos) {
				final AddressSearchRecyclerAdapter.Address address = AddressSearchBarController.this.mAddressesRecyclerAdapter.getAddressAtPosition(pos);
				if(address != null) {
					Location location = null;
					switch(address.getAddressType()) {
						case 0:
							final AddressSearchRecyclerAdapter.AddressSearch addressSearch = (AddressSearchRecyclerAdapter.AddressSearch)address;
							
							if(AddressSearchBarController.this.mApp.getFavoritesManager().checkSessionStatus(AddressSearchBarController.this.mActivityContext)) {
								if(AddressSearchBarController.this.mAutoCompleteAdapter instanceof AddressAutoCompleteAdapter) {
									try {
										AddressLocation addressLocation = addressSearch.getAddressLocation();
										location = new Location();
										location.mName = addressLocation.stringify();
										location.mCoords = new FixCoords(addressLocation.getGeoPoint().getCoords().lon, addressLocation.getGeoPoint().getCoords().lat);
									
									} catch(IllegalStateException e) {
										location = null;
									}
									
								} else if(AddressSearchBarController.this.mAutoCompleteAdapter instanceof PlaceAutoCompleteAdapter) {
									// The place is resolved asynchronously and added as favorite in the callback
									Places.GeoDataApi.getPlaceById(AddressSearchBarController.this.mGoogleApiClient, addressSearch.getPlaceAutocomplete().placeId.toString()).setResultCallback(new ResultCallback<PlaceBuffer>() {
										public void onResult(PlaceBuffer places) {
											if(places.getStatus().isSuccess()) {
												Place place = places.get(0);
												
												Location location = new Location();
												if(place.getAddress().toString().startsWith(place.getName().toString()))
													location.mName = place.getAddress().toString();
												else
													location.mName = place.getName() + ", " + place.getAddress();
												location.mCoords = new FixCoords(place.getLatLng().longitude, place.getLatLng().latitude);
												AddressSearchBarController.this.addFavorite(address.getDescription(),location);
											}

											places.release();
										}
									});
								}
							}
							break;
							
						case 1:
							final AddressSearchRecyclerAdapter.AddressRecent item = (AddressSearchRecyclerAdapter.AddressRecent)address;
							location = item.getLocation();
							break;
					}
					// location is still null for place-search rows and favorite rows, and addFavorite
					// ignores null. Place rows are added from the asynchronous callback instead.
					AddressSearchBarController.this.addFavorite(address.getDescription(),location);
				}
			}

			@Override
			public void removeFavorite(int pos) {
				AddressSearchRecyclerAdapter.AddressFavorite address = (AddressSearchRecyclerAdapter.AddressFavorite)AddressSearchBarController.this.mAddressesRecyclerAdapter.getAddressAtPosition(pos);
				if(address != null && AddressSearchBarController.this.mApp.getFavoritesManager().removeFavorite(AddressSearchBarController.this.mActivityContext, address.getLocation())) {
					AddressSearchBarController.this.mAddressesRecyclerAdapter.removeItem(pos);
					AddressSearchBarController.this.showSearch();
				}
			}

			@Override
			public void removeRecent(int pos) {
				AddressSearchRecyclerAdapter.AddressRecent address = (AddressSearchRecyclerAdapter.AddressRecent)AddressSearchBarController.this.mAddressesRecyclerAdapter.getAddressAtPosition(pos);
				if(address != null) {
					AddressSearchBarController.this.mApp.getRecentManager().removeRecent(address.getLocation());
					AddressSearchBarController.this.mAddressesRecyclerAdapter.removeItem(pos);
					AddressSearchBarController.this.showSearch();
				}
			}

			@Override
			public void selectedAddress(int pos) {
				AddressSearchBarController.this.selectAddress(pos);
			}
						
		});
		
		this.mAddressesRecyclerView.setAdapter(this.mAddressesRecyclerAdapter);
		this.mAddressesRecyclerView.setItemAnimator(new FadeInRightAnimator());
		this.mAddressesRecyclerView.getItemAnimator().setAddDuration(100L);
		this.mAddressesRecyclerView.getItemAnimator().setRemoveDuration(100L);
		this.mAddressesRecyclerView.getItemAnimator().setMoveDuration(200L);
		this.mAddressesRecyclerView.getItemAnimator().setChangeDuration(200L);
		this.mLinearLayoutManager = new DynamicLinearLayoutManager(this.mActivityContext, LinearLayoutManager.VERTICAL, false);
		this.mAddressesRecyclerView.setLayoutManager(this.mLinearLayoutManager);

		// Any touch on the list hides the search keyboard. Returning false lets the list still
		// scroll and handle taps.
		this.mAddressesRecyclerView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				hideSearchKeyboard();
				return false;
			}
		});
	}

	/**
	 * Ignores a null location. The favorites manager stores the description with the coordinates,
	 * and only when it returns true is a favorite row added and the panel resized.
	 */
	public void addFavorite(String addressDescription, Location location) {
		try {
			if(location != null && this.mApp.getFavoritesManager().addFavorite(this.mActivityContext, addressDescription, location.mCoords.toCoords())) {
				this.mAddressesRecyclerAdapter.addItem(null, new AddressSearchRecyclerAdapter.AddressFavorite(addressDescription, location));
				this.showSearch();
				// Moves the list to its last row when the position value read here is below the
				// row count minus 5. With 8 rows, for example, the threshold is 3.
				if(this.mAddressesRecyclerView.getVerticalScrollbarPosition() < this.mAddressesRecyclerAdapter.getItemCount() - 5) {
					this.mAddressesRecyclerView.scrollToPosition(this.mAddressesRecyclerAdapter.getItemCount() - 1);
				}
			}
		} catch(FavoritesManager.DuplicateFavoriteException e) {
			this.showFavoriteDuplicateError();
		}
	}

	private void showFavoriteDuplicateError() {
		new AlertDialog.Builder(this.mActivityContext).setTitle(null).setMessage(R.string.this_location_is_already_a_favorite).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	/**
	 * Accepting commits the edited text, returns to NORMAL and stores show_edit_warning as false
	 * in the edit_address preferences, so later confirmations skip this dialog. Cancelling leaves
	 * the bar in EDIT with the text kept.
	 */
	final void showEditWarning() {
		new AlertDialog.Builder(this.mActivityContext).setTitle(null).setMessage(R.string._address_search_edit_warning).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.I_understand, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				AddressSearchBarController.this.mCallback.onAddressEdited(AddressSearchBarController.this.mEditEditText.getText().toString());
				AddressSearchBarController.this.setCurrentState(AddressSearchBarController.SearchBarState.NORMAL);
				AddressSearchBarController.this.mActivityContext.getSharedPreferences("edit_address", Context.MODE_PRIVATE).edit().putBoolean("show_edit_warning", false).apply();
			}
		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	/**
	 * Uses the search field's window token, so it hides the keyboard for the window that field is
	 * in.
	 */
	public void hideSearchKeyboard() {
		((InputMethodManager)this.mActivityContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.mSearchEditText.getWindowToken(), 0);
	}

	public void hideEditKeyboard() {
		((InputMethodManager)this.mActivityContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.mEditEditText.getWindowToken(), 0);
	}

	/**
	 * The single place where the state changes. It returns early when nothing changes, so repeated
	 * calls from listeners cause no extra animations or callbacks.
	 */
	final void setCurrentState(AddressSearchBarController.SearchBarState state) {
		if(this.mCurrentState != state) {
			this.mCurrentState = state;
			// The state is stored before showSearch and showEdit run, because both only act when
			// it already matches. Entering SEARCH reloads recents and favorites and scrolls to the
			// top before the panel grows.
			if(this.mCurrentState == AddressSearchBarController.SearchBarState.SEARCH) {
				this.refreshRecentsAndFavorites();
				this.mAddressesRecyclerView.scrollToPosition(0);
				this.showSearch();
			} else {
				this.hideSearch();
			}

			if(this.mCurrentState == AddressSearchBarController.SearchBarState.EDIT) {
				this.showEdit();
			} else {
				this.hideEdit();
			}

			// Any state other than NORMAL keeps the back catcher registered. The callback then
			// learns whether the bar is now active.
			if(this.mCurrentState != AddressSearchBarController.SearchBarState.NORMAL) {
				this.mApp.getInterfaceManager().registerBackButtonCatcher(this.mBackButtonCatcher);
			} else {
				this.mApp.getInterfaceManager().unregisterBackButtonCatcher(this.mBackButtonCatcher);
			}

			this.mCallback.onAddressBarFocusChange(this.mCurrentState != AddressSearchBarController.SearchBarState.NORMAL);
		}

	}

	/**
	 * Panel height is the row count, capped at 5, times the pixel value convertDip returns for 58
	 * dp. If that value is 116, then 3 rows give 348 and 12 rows give 580.
	 */
	public int getCurrentHeight() {
		return (int)(Math.min(this.mAddressesRecyclerAdapter.getItemCount(), 5.0F) * ToPixelsConverter.convertDip(this.mActivityContext, 58));
	}

	/**
	 * Recents and favorites are listed only while the client session is open. Each name's line
	 * breaks become ", ", so "Main St 1\nTown" is shown as "Main St 1, Town". With no open session
	 * both lists are cleared.
	 */
	public void refreshRecentsAndFavorites() {
		if(this.mApp.getClientSessionManager().isSessionOpen()) {
			ArrayList<AddressSearchRecyclerAdapter.AddressRecent> recentList = new ArrayList<>();

			for(Location location : this.mApp.getRecentManager().getRecent().mLocations) {
				recentList.add(new AddressSearchRecyclerAdapter.AddressRecent(location.mName.replaceAll("\n", ", "), location));
			}

			this.mAddressesRecyclerAdapter.setRecents(recentList);
			ArrayList<AddressSearchRecyclerAdapter.AddressFavorite> favoritesList = new ArrayList<>();

			for(Location location : this.mApp.getFavoritesManager().getFavorites().mLocations) {
				favoritesList.add(new AddressSearchRecyclerAdapter.AddressFavorite(location.mName.replaceAll("\n", ", "), location));
			}

			this.mAddressesRecyclerAdapter.setFavorites(favoritesList);
		} else {
			this.clearRecentsAndFavorites();
		}

	}
	
	/**
	 * Passing null to both setters removes those rows from the adapter.
	 */
	public void clearRecentsAndFavorites() {
		this.mAddressesRecyclerAdapter.setRecents(null);
		this.mAddressesRecyclerAdapter.setFavorites(null);
	}
	
	/**
	 * Only acts in SEARCH. It animates from whatever height the panel has now, so calling it again
	 * after rows change smoothly grows or shrinks it to the new size.
	 */
	public void showSearch() {
		if(this.mCurrentState == AddressSearchBarController.SearchBarState.SEARCH) {
			this.mSearchStateLinearLayout.setVisibility(View.VISIBLE);
			this.mNormalStateLinearLayout.setVisibility(View.INVISIBLE);
			this.mAddressSearchButton.setText("\uf2ea");
			this.mAddressSearchLinearLayout.setVisibility(View.VISIBLE);
			int heightFrom = this.mAddressSearchLinearLayout.getHeight();
			ValueAnimator anim = ViewAnimators.getHeightAnimator(this.mAddressSearchLinearLayout, heightFrom, this.getCurrentHeight());
			anim.setInterpolator(new AccelerateDecelerateInterpolator());
			anim.setDuration(300L);
			anim.start();
		}

	}

	/**
	 * Focus is cleared first, so the search field's focus listener fires again the next time the
	 * field is tapped.
	 */
	public void hideSearch() {
		this.mSearchEditText.clearFocus();
		this.mNormalStateLinearLayout.setVisibility(View.VISIBLE);
		this.mSearchStateLinearLayout.setVisibility(View.INVISIBLE);
		this.mAddressSearchButton.setText("\uf1c3");
		int heightFrom = this.mAddressSearchLinearLayout.getHeight();
		ValueAnimator anim = ViewAnimators.getHeightAnimator(this.mAddressSearchLinearLayout, heightFrom, 0);
		anim.addListener(new Animator.AnimatorListener() {

			public void onAnimationStart(Animator animation) {
			}

			// The panel is set to GONE only if the bar has not gone back to SEARCH while it was
			// collapsing. Otherwise a quick reopen would be hidden.
			public void onAnimationEnd(Animator animation) {
				if(AddressSearchBarController.this.mCurrentState != AddressSearchBarController.SearchBarState.SEARCH) {
					AddressSearchBarController.this.mAddressSearchLinearLayout.setVisibility(View.GONE);
				}

			}

			public void onAnimationCancel(Animator animation) {
			}

			public void onAnimationRepeat(Animator animation) {
			}
		});
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		anim.setDuration(300L);
		anim.start();
	}

	/**
	 * Only acts in EDIT. It swaps the search-and-normal row for the edit row and grows the edit
	 * panel from 0.
	 */
	public void showEdit() {
		if(this.mCurrentState == AddressSearchBarController.SearchBarState.EDIT) {
			this.mEditStateLinearLayout.setVisibility(View.VISIBLE);
			this.mSearchAndNormalStateLinearLayout.setVisibility(View.GONE);
			this.mAddressEditLinearLayout.setVisibility(View.VISIBLE);
			// Measured UNSPECIFIED, so measure yields the layout's natural height even while it
			// is collapsed to 0.
			int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			this.mAddressEditLinearLayout.measure(widthSpec, heightSpec);
			// Each time the panel opens, the animation starts from 0 rather than from the panel's
			// current height.
			ValueAnimator anim = ViewAnimators.getHeightAnimator(this.mAddressEditLinearLayout, 0, this.mAddressEditLinearLayout.getMeasuredHeight());
			anim.setInterpolator(new AccelerateDecelerateInterpolator());
			anim.setDuration(300L);
			anim.start();
		}

	}

	/**
	 * Runs on every state change away from EDIT, including SEARCH to NORMAL, and collapses the
	 * edit panel from its current height to 0.
	 */
	public void hideEdit() {
		this.mEditEditText.clearFocus();
		this.mEditStateLinearLayout.setVisibility(View.GONE);
		this.mSearchAndNormalStateLinearLayout.setVisibility(View.VISIBLE);
		this.mAddressEditLinearLayout.setVisibility(View.INVISIBLE);
		int heightFrom = this.mAddressEditLinearLayout.getHeight();
		ValueAnimator anim = ViewAnimators.getHeightAnimator(this.mAddressEditLinearLayout, heightFrom, 0);
		anim.addListener(new Animator.AnimatorListener() {
			public void onAnimationStart(Animator animation) {
			}

			// As with hideSearch, the panel is set to GONE only if EDIT has not been entered again
			// before the collapse ends.
			public void onAnimationEnd(Animator animation) {
				if(AddressSearchBarController.this.mCurrentState != AddressSearchBarController.SearchBarState.EDIT) {
					AddressSearchBarController.this.mAddressEditLinearLayout.setVisibility(View.GONE);
				}

			}

			public void onAnimationCancel(Animator animation) {
			}

			public void onAnimationRepeat(Animator animation) {
			}
		});
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		anim.setDuration(300L);
		anim.start();
	}

	/**
	 * Hears what the bar does: a location picked, the shown name edited, and whether the bar is active (not NORMAL).
	 */
	public interface AddressSearchCallback {
		void onLocationSelected(Location location);

		void onAddressEdited(String name);

		void onAddressBarFocusChange(boolean focused);
	}

	/**
	 * NORMAL shows the address. SEARCH opens the result list, and EDIT opens the name editor.
	 */
	public enum SearchBarState {
		NORMAL, SEARCH, EDIT
	}

	/**
	 * One debounced query. It runs on mSearchHandler after the delay, or directly when the Done
	 * key is pressed.
	 */
	class SearchRunnable implements Runnable {

		private String query;
		final AddressSearchBarController controller;
	
		public SearchRunnable(AddressSearchBarController controller, String query) {
			this.controller = controller;
			this.query = query;
		}

		/**
		 * Holds the results lock throughout, so clearing the list and resetting the count cannot
		 * interleave with onResults merging.
		 */
		public void run() {
			synchronized(controller.mSearchResults) {
			    		
				// An empty query starts no search. It clears the search rows, stops the spinner
				// and resizes the panel to the remaining recents and favorites.
				if(this.query != null && this.query.length() > 0) {
				
					// Old merged results are dropped before new ids are issued, so rows from the
					// previous query cannot mix into the new list.
					controller.mSearchResults.clear();
					// Each search gets a new id so that results of older searches are ignored
					if(controller.mAutoCompleteAdapter instanceof AddressAutoCompleteAdapter) {
						((AddressAutoCompleteAdapter)controller.mAutoCompleteAdapter).searchPlaces(query, controller.mLocalBounds, --controller.sSearchIdLocal);
					} else if(controller.mAutoCompleteAdapter instanceof PlaceAutoCompleteAdapter) {
						// A local search when bounds are known, and always a world-wide one. Their new
						// ids make older results stale.
						controller.mSearchesTotal = 0;
						// The local search runs only when bounds are set, which adds one to the
						// expected count.
						if(controller.mLocalBounds != null) {
							++controller.mSearchesTotal;
							((PlaceAutoCompleteAdapter)controller.mAutoCompleteAdapter).searchPlaces(query, controller.mLocalBounds, null, --controller.sSearchIdLocal);
						}
						// The world-wide search always runs, so the count is 1 or 2.
						controller.mSearchesTotal++;
						((PlaceAutoCompleteAdapter)controller.mAutoCompleteAdapter).searchPlaces(query, AddressSearchBarController.BOUNDS_WORLD, null, ++controller.sSearchIdGlobal);
					}
					// The spinner is made visible here because stopSearchAnimation hides it and
					// startSearchAnimation does not show it again.
					controller.mSearchingTextMaterial.setVisibility(View.VISIBLE);
					controller.startSearchAnimation();
				} else {
					if(controller.mAddressesRecyclerAdapter.setSearchResults(null)) {
						controller.mAddressesRecyclerView.scrollToPosition(0);
					}
					controller.stopSearchAnimation();
					controller.showSearch();
				}
			}

		}
	}
}
