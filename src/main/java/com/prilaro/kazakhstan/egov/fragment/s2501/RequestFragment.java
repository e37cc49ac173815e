package com.prilaro.kazakhstan.egov.fragment.s2501;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.components.MGOVPicker;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.logic.AdgsData;
import com.prilaro.kazakhstan.egov.logic.CitizenData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.ServiceRequestData;
import com.prilaro.kazakhstan.egov.model.BranchesBuilder;
import com.prilaro.kazakhstan.egov.model.CategoryBuilder;
import com.prilaro.kazakhstan.egov.model.CategoryTypeBuilder;
import com.prilaro.kazakhstan.egov.model.EmailModel;
import com.prilaro.kazakhstan.egov.model.RegisterStatusBuilder;
import com.prilaro.kazakhstan.egov.model.RequestState;
import com.prilaro.kazakhstan.egov.model.TestingDateBuilder;
import com.prilaro.kazakhstan.egov.model.Transaction;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.PaymentUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request fragment
 */
public class RequestFragment extends ServiceInformationFragment implements View.OnClickListener,
    View.OnFocusChangeListener {

  private CustomDialog mRegionCustomDialog;
  private CustomDialog mTypeOfCategoryCustomDialog;
  private CustomDialog mCategoryCustomDialog;
  private CustomDialog mDateOfTestingCustomDialog;
  private CustomDialog mTimeOfTestingCustomDialog;

  private MGOVPicker mRegionPicker;
  private MGOVPicker mTypeOfCategoryPicker;
  private MGOVPicker mCategoryPicker;
  private MGOVPicker mDateOfTestingPicker;
  private MGOVPicker mTimeOfTestingPicker;

  private EditText mEmailEditText;
  private AutoCompleteTextView mPhoneNumberEditText;

  private PhoneNumberWatcher mPhoneNumberWatcher;

  private TextView mPhoneNumberWarningTextView;
  private TextView mEmailWarningTextView;
  private TextView mRegionWarningTextView;
  private TextView mTypeOfCategoryWarningTextView;
  private TextView mCategoryWarningTextView;
  private TextView mDateOfTestingWarningTextView;
  private TextView mTimeOfTestingWarningTextView;

  private ProgressDialog mWaitingProgress;
  private ProgressDialog mRegisterStatusProgress;

  private ArrayList<CategoryBuilder> mAvailableCategoryBuilders;
  private CategoryTypeBuilder mCategoryTypeBuilder;
  private BranchesBuilder mBrancheSelected;
  private CategoryBuilder mCategorySelected;
  private long mDay;


  /**
   * Instance new fragment
   *
   * @param args fragment arguments
   */
  public static RequestFragment newInstance(Bundle args) {
    RequestFragment fragment = new RequestFragment();
    fragment.setArguments(args);

    return fragment;

  }

  @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_service_25_01_request, container, false);

    // mandatory text views
    mPhoneNumberWarningTextView =
        (TextView) rootView.findViewById(R.id.warning_phone_number);
    mEmailWarningTextView =
        (TextView) rootView.findViewById(R.id.warning_email);
    mRegionWarningTextView =
        (TextView) rootView.findViewById(R.id.warning_region);
    mTypeOfCategoryWarningTextView =
        (TextView) rootView.findViewById(R.id.warning_type_of_category);
    mCategoryWarningTextView =
        (TextView) rootView.findViewById(R.id.warning_category);
    mDateOfTestingWarningTextView =
        (TextView) rootView.findViewById(R.id.warning_date_of_testing);
    mTimeOfTestingWarningTextView =
        (TextView) rootView.findViewById(R.id.warning_time_of_testing);

    // phone number
    mPhoneNumberWatcher = new PhoneNumberWatcher();
    mPhoneNumberEditText =
        (AutoCompleteTextView) rootView.findViewById(R.id.phone_number_edittext);
    mPhoneNumberEditText.addTextChangedListener(mPhoneNumberWatcher);
    mPhoneNumberEditText.setOnFocusChangeListener(this);

    // email
    ContentWatcher formContentWatcher = new ContentWatcher();
    mEmailEditText = (EditText) rootView.findViewById(R.id.email_edittext);
    mEmailEditText.addTextChangedListener(formContentWatcher);
    mEmailEditText.setOnFocusChangeListener(this);

    /*
     * region
     */
    mRegionCustomDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
    mRegionPicker = (MGOVPicker) rootView.findViewById(R.id.region_picker);
    mRegionPicker.bindDialog(mRegionCustomDialog);

    /*
     * type_of_category
     */
    mTypeOfCategoryCustomDialog =
        new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
    mTypeOfCategoryPicker = (MGOVPicker) rootView.findViewById(R.id.type_of_category_picker);
    mTypeOfCategoryPicker.bindDialog(mTypeOfCategoryCustomDialog);

    /*
     * Category
     */
    mCategoryCustomDialog =
        new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
    mCategoryPicker = (MGOVPicker) rootView.findViewById(R.id.category_picker);
    mCategoryPicker.bindDialog(mCategoryCustomDialog);

    /*
     * Date of testing
     */
    mDateOfTestingCustomDialog =
        new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
    mDateOfTestingPicker = (MGOVPicker) rootView.findViewById(R.id.date_of_testing_picker);
    mDateOfTestingPicker.bindDialog(mDateOfTestingCustomDialog);

    /*
     * Time of testing
     */
    mTimeOfTestingCustomDialog =
        new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
    mTimeOfTestingPicker = (MGOVPicker) rootView.findViewById(R.id.time_of_testing_picker);
    mTimeOfTestingPicker.bindDialog(mTimeOfTestingCustomDialog);

    // Next button
    ButtonWithLoader button = (ButtonWithLoader) rootView.findViewById(R.id.next_button);
    button.setOnClickListener(this);

    // Every other lookup starts from here. Regions and category types load only after the register
    // status reports that the user is allowed.
    getRegisterStatus();

    return rootView;
  }


  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // prefill the phone number if it is empty
    if (mPhoneNumberEditText.getText().toString().isEmpty()) {
      mPhoneNumberEditText.setText(SharedPreferencesUtils.getMsisdn(getActivity()));
    }

    getUserEmail();
  }


  /**
   * Cancels every pending request tagged with this service's prefix. Callbacks of requests already
   * delivered still run, which is why each one checks getActivity() for null.
   */
  @Override public void onDestroyView() {
    super.onDestroyView();

    if (mRegisterStatusProgress != null && mRegisterStatusProgress.isShowing()) {
      mRegisterStatusProgress.dismiss();
    }

    if (mWaitingProgress != null && mWaitingProgress.isShowing()) {
      mWaitingProgress.dismiss();
    }

    RequestManager
        .getInstance(getActivity())
        .getRequestQueue()
        .cancelAll(getServicePrefix()
        );
  }


  @Override public String getServicePrefix() {
    return ServicePrefixEnum.P25_01.get();
  }


  @Override public void onClick(View view) {

    switch (view.getId()) {

      // next button
      case R.id.next_button: {

        // show button loader
        ((ButtonWithLoader) view).toggleLoader(true);

        // disable the form
        setFormEnable(false);

        // check if form is valid
        if (!isFormValid()) {

          // hide button loader
          ((ButtonWithLoader) view).toggleLoader(false);

          // enable the form
          setFormEnable(true);

          break;
        }

        // send request to backend
        sendRequest((ButtonWithLoader) view);
        break;
      }

    }
  }


  public void onFocusChange(View view, boolean hasFocus) {
    if (!hasFocus) {
      hideKeyboard(view);
    }
  }


  /**
   * Get the user's email from CITIZEN
   */
  private void getUserEmail() {

    // The email is fetched only when the field is still empty, so text already in it is never
    // overwritten.
    if (mEmailEditText.getText().toString().isEmpty()) {

      // show loading popup
      mWaitingProgress =
          ProgressDialog.show(getActivity(), "", getString(R.string.loading_popup));

      CitizenData.getEmail(getActivity(), new Response.Listener<EmailModel>() {
        @Override public void onResponse(EmailModel response) {

          if (getActivity() == null) return;

          // Only response code 100 with a contact present counts as success. Every other outcome
          // shows the server fault dialog, which does not finish the activity.
          if (response == null
              || response.contact == null
              || response.responseInfo == null
              || response.responseInfo.code != 100) {

            // Show error in a dialog
            GlobalUtils.showErrorDialog(getString(R.string.server_fault_error),
                getActivity()
            );
          } else {
            mEmailEditText.setText(response.contact.value);
          }

          // hide loading popup
          if (mWaitingProgress.isShowing()) {
            mWaitingProgress.dismiss();
          }
        }
      }, new Response.ErrorListener() {
        @Override public void onErrorResponse(VolleyError error) {
          GlobalUtils.handleHttpError(getActivity(), error);

          // hide loading popup
          if (mWaitingProgress.isShowing()) {
            mWaitingProgress.dismiss();
          }
        }
      });

    }

  }


  /**
   * Decorates the JSON to be send to backend
   *
   * @return request body
   */
  private JSONObject getJsonParams() {

    // Builds the request body from the cached selections rather than the picker texts. Category,
    // branch and day must already have been set by the dialog item clicks.
    JSONObject cachedObject = new JSONObject();


    try {
      cachedObject.put("declarantUin", SharedPreferencesUtils.getIin(getActivity()));

      // serializeNulls keeps null fields in the body as JSON null instead of dropping the key.
      Gson gson = new GsonBuilder().serializeNulls().create();

      // Gson writes a null object as the text "null", which is not a JSON object. A JSONException
      // here, or at any later key, stops filling the body. The object is still returned without
      // the remaining keys.
      String cachedCategory = gson.toJson(mCategorySelected);
      cachedObject.put("category", new JSONObject(cachedCategory));

      String cachedBrancheSelected = gson.toJson(mBrancheSelected);
      cachedObject.put("branch", new JSONObject(cachedBrancheSelected));

      cachedObject.put("day", mDay);

      // Strips spaces, dashes and parentheses from the formatted field and adds the country
      // prefix. For example, "(701) 123-45-67" becomes "+77011234567".
      String phone = "+7" +
          mPhoneNumberEditText.getText().toString().trim()
              .replace(" ", "")
              .replace("-", "")
              .replace("(", "")
              .replace(")", "");

      cachedObject.put("phone", phone);
      cachedObject.put("email", mEmailEditText.getText().toString());


    } catch (JSONException e) {
      e.printStackTrace();
    }

    return cachedObject;
  }


  private void getRegions(final CustomDialogHandler handler) {

    // show loader in the button
    mRegionCustomDialog.getCloseButton().toggleLoader(true);

    AdgsData.getBranches(getActivity(),
        getServicePrefix(),
        new Response.Listener<ArrayList<BranchesBuilder>>() {
          @Override public void onResponse(ArrayList<BranchesBuilder> branchesBuilder) {

            // hide loader in the button
            mRegionCustomDialog.getCloseButton().toggleLoader(false);

            // The fragment may be detached by the time the response arrives, and getString or
            // getActivity would then fail. Note that the loader is hidden before this check.
            if (getActivity() == null) return;

            // A null or empty branch list counts as a server fault. The pending requests of this
            // service are cancelled, and the error dialog closes the activity.
            if (branchesBuilder == null || branchesBuilder.isEmpty()) {

              // cancel pending request
              RequestManager
                  .getInstance(getActivity())
                  .getRequestQueue()
                  .cancelAll(getServicePrefix()
                  );

              // Show error in a dialog
              GlobalUtils.showErrorDialog(getString(R.string.server_fault_error),
                  getActivity(), handler
              );
            } else {

              // fill the dialog in the custom dialig
              mRegionCustomDialog.setItems(
                  new ArrayList<>(branchesBuilder), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                      BranchesBuilder itemSelected = (BranchesBuilder) adapterView.getItemAtPosition(i);

                      // cache the item selected
                      mBrancheSelected = itemSelected;

                      // the date and time of the previous branch no longer apply
                      mDateOfTestingPicker.setText(null);
                      mTimeOfTestingPicker.setText(null);
                      mDay = 0;

                      // show item in the custom picker
                      mRegionPicker.setText(itemSelected.toString());

                      // hide warning
                      mRegionWarningTextView.setVisibility(View.GONE);

                      // close the dialog
                      mRegionCustomDialog.dismiss();

                      // load the dates of testing for the selected branch
                      getDateOfTesting(handler, itemSelected.getCode());

                    }
                  }
              );
            }
          }
        },
        new Response.ErrorListener() {
          @Override public void onErrorResponse(VolleyError error) {

            if (getActivity() == null) return;

            // cancel pending requests of this service
            RequestManager
                .getInstance(getActivity())
                .getRequestQueue()
                .cancelAll(getServicePrefix()
                );

            // hide loader in the button
            mRegionCustomDialog.getCloseButton().toggleLoader(false);

            // handle HTTP error
            GlobalUtils.handleHttpError(getActivity(), error, handler);
          }
        }
    );

  }


  /**
   * Get the type of categories
   *
   * @param handler dialog close handler
   */
  private void getTypeOfCategories(final CustomDialogHandler handler) {
    // show loader in the button
    mTypeOfCategoryCustomDialog.getCloseButton().toggleLoader(true);

    // disable category picker
    mCategoryPicker.setEnabled(false);

    AdgsData.getTypeOfCategories(getActivity(),
        getServicePrefix(),
        new Response.Listener<ArrayList<CategoryTypeBuilder>>() {
          @Override public void onResponse(final ArrayList<CategoryTypeBuilder> response) {

            mTypeOfCategoryCustomDialog.getCloseButton().toggleLoader(false);

            if (getActivity() == null) return;

            // An empty or missing list of category types cannot be recovered from. The type picker
            // stays disabled and the error dialog finishes the activity.
            if (response == null || response.isEmpty()) {

              // cancel pending requests of this service
              RequestManager
                  .getInstance(getActivity())
                  .getRequestQueue()
                  .cancelAll(getServicePrefix()
                  );

              // Show error in a dialog
              GlobalUtils.showErrorDialog(getString(R.string.server_fault_error),
                  getActivity(), handler
              );

              // disable picker
              mTypeOfCategoryPicker.setEnabled(false);
            } else {

              // fill the custom dialog
              mTypeOfCategoryCustomDialog.setItems(
                  new ArrayList<>(response), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                      // The selected type is stored before filterCategories runs, because
                      // filterCategories reads it to choose the categories.
                      mCategoryTypeBuilder = (CategoryTypeBuilder) adapterView.getItemAtPosition(i);

                      // show item in the custom picker
                      mTypeOfCategoryPicker.setText(mCategoryTypeBuilder.toString());

                      // hide warning
                      mTypeOfCategoryWarningTextView.setVisibility(View.GONE);

                      // close the dialog
                      mTypeOfCategoryCustomDialog.dismiss();

                      filterCategories();
                    }
                  }
              );


              // enable picker
              mTypeOfCategoryPicker.setEnabled(true);
            }
          }
        },
        new Response.ErrorListener() {
          @Override public void onErrorResponse(VolleyError error) {

            if (getActivity() == null) return;

            // cancel pending requests of this service
            RequestManager
                .getInstance(getActivity())
                .getRequestQueue()
                .cancelAll(getServicePrefix()
                );

            // hide loader in the button
            mTypeOfCategoryCustomDialog.getCloseButton().toggleLoader(false);

            // handle HTTP error
            GlobalUtils.handleHttpError(getActivity(), error, handler);

            // disable picker
            mTypeOfCategoryPicker.setEnabled(false);

          }
        }
    );
  }


  /**
   * Filter categoreis based on the type
   */
  private void filterCategories() {

    // Without a selected type there is nothing to filter by, and the category picker is left
    // unchanged.
    if (mCategoryTypeBuilder != null) {

      // The previous category is cleared before the new list loads. A category of the old type can
      // then never be sent with the new type.
      mCategorySelected = null;
      mCategoryPicker.setText(null);

      // disable picker
      mCategoryPicker.setEnabled(false);

      // hide warning
      mCategoryWarningTextView.setVisibility(View.GONE);

      AdgsData.filterCategories(getActivity(),
          getServicePrefix(),
          mCategoryTypeBuilder.getCode(),
          new Response.Listener<ArrayList<CategoryBuilder>>() {
            @Override public void onResponse(ArrayList<CategoryBuilder> categoryBuilders) {

              if (categoryBuilders == null) {
                // show warning
                mCategoryWarningTextView.setVisibility(View.VISIBLE);
                return;
              }

              // enable picker
              mCategoryPicker.setEnabled(true);

              // fill the category
              mCategoryCustomDialog.setItems(
                  new ArrayList<>(categoryBuilders),
                  new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                      CategoryBuilder itemSelected =
                          (CategoryBuilder) adapterView.getItemAtPosition(i);

                      // cache the item selected
                      mCategorySelected = itemSelected;

                      // show item in the custom picker
                      mCategoryPicker.setText(itemSelected.toString());

                      // hide warning
                      mCategoryWarningTextView.setVisibility(View.GONE);

                      // close the dialog
                      mCategoryCustomDialog.dismiss();
                    }
                  }
              );
            }
          },
          new Response.ErrorListener() {
            // This path does not finish the activity. The category warning is shown instead, so
            // the user can pick the type again.
            @Override public void onErrorResponse(VolleyError error) {
              error.printStackTrace();

              // handle HTTP error
              GlobalUtils.handleHttpError(getActivity(), error);

              // close the dialog
              mCategoryCustomDialog.dismiss();

              // show warning
              mCategoryWarningTextView.setVisibility(View.VISIBLE);
            }
          }
      );

      // keep the picker disabled until the new list arrives
      mCategoryPicker.setEnabled(false);
    }
  }


  /**
   * Filter the locally available categories by the selected type
   */
  private void filterCategoriesOld() {

    mCategorySelected = null;
    mCategoryPicker.setText(null);

    // hide warning
    mCategoryWarningTextView.setVisibility(View.GONE);

    // filter categories by the category type selected
    ArrayList<CategoryBuilder> categoriesFiltered;

    // Without a selected type, all locally held categories are offered. Otherwise only those whose
    // type code equals the selected type's code are offered, and entries with a null type are
    // skipped.
    if (mCategoryTypeBuilder == null) {
      categoriesFiltered = mAvailableCategoryBuilders;
    } else {

      categoriesFiltered = new ArrayList<>();

      for (CategoryBuilder categoryBuilder : mAvailableCategoryBuilders) {
        if (categoryBuilder.getCatType() != null && categoryBuilder.getCatType()
            .equals(mCategoryTypeBuilder.getCode())) {
          categoriesFiltered.add(categoryBuilder);
        }
      }
    }

    // fill the category
    mCategoryCustomDialog.setItems(
        new ArrayList<>(categoriesFiltered),
        new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            CategoryBuilder itemSelected = (CategoryBuilder) adapterView.getItemAtPosition(i);

            // cache the item selected
            mCategorySelected = itemSelected;

            // show item in the custom picker
            mCategoryPicker.setText(itemSelected.toString());

            // hide warning
            mCategoryWarningTextView.setVisibility(View.GONE);

            // close the dialog
            mCategoryCustomDialog.dismiss();
          }
        }
    );

    // enable picker
    mCategoryPicker.setEnabled(true);
  }


  /**
   * Get Date of testing
   *
   * @param handler dialog close handler
   * @param branchCode code of the selected branch
   */
  private void getDateOfTesting(final CustomDialogHandler handler, String branchCode) {

    // enable date picker
    mDateOfTestingPicker.setEnabled(true);

    // show loader in the button
    mDateOfTestingCustomDialog.getCloseButton().toggleLoader(true);

    AdgsData.getDateOfTesting(getActivity(),
        getServicePrefix(),
        branchCode,
        new Response.Listener<ArrayList<TestingDateBuilder>>() {
          @Override public void onResponse(final ArrayList<TestingDateBuilder> response) {

            mDateOfTestingCustomDialog.getCloseButton().toggleLoader(false);

            if (getActivity() == null) return;

            // A null list is a server fault that ends the activity. An empty list only reports
            // that no data was found, so the user can choose another region.
            if (response == null) {

              // cancel pending requests of this service
              RequestManager
                  .getInstance(getActivity())
                  .getRequestQueue()
                  .cancelAll(getServicePrefix()
                  );

              // Show error in a dialog
              GlobalUtils.showErrorDialog(getString(R.string.server_fault_error),
                  getActivity(), handler
              );

              // disable date picker
              mDateOfTestingPicker.setEnabled(false);
            } else if (response.isEmpty()) {

              // Show no data found in a dialog
              GlobalUtils.showErrorDialog(getResources().getString(R.string.no_data_found),
                  getActivity()
              );

              // disable date picker
              mDateOfTestingPicker.setEnabled(false);
            } else {

              // fill the dialog
              mDateOfTestingCustomDialog.setItems(
                  new ArrayList<>(response), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                      // Choosing a date fills the time picker from that date's schedule. The time
                      // has to be picked again after each date change.
                      TestingDateBuilder itemSelected =
                          (TestingDateBuilder) adapterView.getItemAtPosition(i);

                      // show item in the custom picker
                      mDateOfTestingPicker.setText(itemSelected.toString());

                      // hide warning
                      mDateOfTestingWarningTextView.setVisibility(View.GONE);

                      // close the dialog
                      mDateOfTestingCustomDialog.dismiss();

                      // fill the time of testing picker
                      fillTimeOfTestingPicker(itemSelected);
                    }
                  }
              );

              // enable date picker
              mDateOfTestingPicker.setEnabled(true);
            }


          }
        },
        new Response.ErrorListener() {
          @Override public void onErrorResponse(VolleyError error) {

            if (getActivity() == null) return;

            // cancel pending requests of this service
            RequestManager
                .getInstance(getActivity())
                .getRequestQueue()
                .cancelAll(getServicePrefix()
                );

            // hide loader in the button
            mDateOfTestingCustomDialog.getCloseButton().toggleLoader(false);

            // handle HTTP error
            GlobalUtils.handleHttpError(getActivity(), error, handler);

            // disable date picker
            mDateOfTestingPicker.setEnabled(false);

          }
        }
    );

  }


  /**
   * Fill the time of testing picker
   *
   * @param item selected date of testing
   */
  private void fillTimeOfTestingPicker(TestingDateBuilder item) {
    // the time of the previous date no longer applies
    mTimeOfTestingPicker.setText(null);
    mDay = 0;

    // show loader in the button
    mTimeOfTestingCustomDialog.getCloseButton().toggleLoader(true);

    // enable the picker
    mTimeOfTestingPicker.setEnabled(true);

    // An empty schedule means there is no time to pick, so the time and type-of-category pickers
    // are disabled here.
    if (item.schedule.length == 0) {

      // hide button loader it there is no available days
      mTimeOfTestingCustomDialog.getCloseButton().toggleLoader(false);

      // disable the picker if there is no available days
      mTimeOfTestingPicker.setEnabled(false);

      // close the dialog
      mTimeOfTestingCustomDialog.dismiss();

      // disable type of category picker
      mTypeOfCategoryPicker.setEnabled(false);
    }


    // fill  the dialog
    mTimeOfTestingCustomDialog.setItems(item.schedule, new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        TestingDateBuilder.ScheduleBuilder itemSelected =
            (TestingDateBuilder.ScheduleBuilder) adapterView.getItemAtPosition(i);

        // cache the available day
        mDay = itemSelected.availableTime * 1000L;

        // show item in the custom picker
        mTimeOfTestingPicker.setText(itemSelected.toString());

        // hide warning
        mTimeOfTestingWarningTextView.setVisibility(View.GONE);

        // close the dialog
        mTimeOfTestingCustomDialog.dismiss();
      }
    });

    // hide loader in the button
    mTimeOfTestingCustomDialog.getCloseButton().toggleLoader(false);

    // enable type_of_category
    mTypeOfCategoryPicker.setEnabled(true);
  }


  /**
   * Get the register status
   */
  private void getRegisterStatus() {

    // The progress dialog is dismissed in both callbacks, or in onDestroyView when the request is
    // cancelled. Only the error path re-enables the form.
    final ProgressDialog progressDialog =
        ProgressDialog.show(getActivity(), "", getString(R.string.loading_popup));
    mRegisterStatusProgress = progressDialog;

    // One handler is shared by every error dialog in the loading chain. Closing any of them
    // finishes the activity, so a failed lookup ends the service flow.
    final CustomDialogHandler dialogHandler = new CustomDialogHandler();

    AdgsData.getRegisterStatus(getActivity(), getServicePrefix(),
        SharedPreferencesUtils.getIin(getActivity()),
        new Response.Listener<RegisterStatusBuilder>() {
          @Override public void onResponse(RegisterStatusBuilder registerStatusBuilder) {

            if (getActivity() == null) return;

            // hide dialog
            if (progressDialog.isShowing()) {
              progressDialog.dismiss();
            }

            // A null status is treated as a server fault. An explicit refusal shows its own
            // message. Both end the activity when the dialog is closed.
            if (registerStatusBuilder == null) {

              // Show error in a dialog
              GlobalUtils.showErrorDialog(
                  getString(R.string.server_fault_error), getActivity(), dialogHandler
              );

            } else if (!registerStatusBuilder.isAllowed()) {

              // Show error that the user is not allowed to register
              GlobalUtils.showErrorDialog(
                  getString(R.string.service_p25_01_error_070), getActivity(), dialogHandler
              );

            } else {
              // get regions
              getRegions(dialogHandler);

              // get type of categories
              getTypeOfCategories(dialogHandler);
            }
          }
        },
        new Response.ErrorListener() {
          @Override public void onErrorResponse(VolleyError error) {

            if (getActivity() == null) return;

            // hide dialog
            if (progressDialog.isShowing()) {
              progressDialog.dismiss();
            }

            // Enable form
            setFormEnable(true);

            // handle HTTP error
            GlobalUtils.handleHttpError(getActivity(), error, dialogHandler);
          }
        }
    );

  }


  /**
   * Send request to backend
   *
   * @param buttonWithLoader button that triggered the request
   */
  private void sendRequest(final ButtonWithLoader buttonWithLoader) {

    PaymentUtils.getTransactionUrl(getActivity(),
        getServicePrefix(),
        getJsonParams(),
        new PaymentUtils.TransactionResponseListener() {

          @Override public void onResponseReceived(final Transaction transaction) {

            if (getActivity() == null) return;

            // show appropriate view if no value was found
            if (transaction == null || transaction.requestNumber == null
                || transaction.requestNumber.isEmpty()) {

              // hide the button loader
              buttonWithLoader.toggleLoader(false);

              // Enable form
              setFormEnable(true);

              // Server error
              GlobalUtils.showErrorDialog(getString(R.string.server_fault_error),
                  getActivity()
              );
            } else {
              // get the service state
              getServiceState(buttonWithLoader, transaction.requestNumber);
            }
          }

          @Override public void onError(int errorCode, String message) {

            if (getActivity() == null) return;

            // hide the button loader
            buttonWithLoader.toggleLoader(false);

            // Enable form
            setFormEnable(true);

            // Code 0 is reported as no network. Codes 1000 and 2000 are reported as a connection
            // timeout. Code 405 gets its own titled dialog. Any other code falls through to the
            // generic technical error.
            if (errorCode == 0) {
              GlobalUtils.showErrorDialog(getString(R.string.network_not_available),
                  getActivity()
              );
            } else if (errorCode == Constants.UNAUTHORIZED) {
              GlobalUtils.forbiddenError(getActivity());
            } else if (errorCode == HttpURLConnection.HTTP_BAD_REQUEST) {
              GlobalUtils.showErrorDialog(getString(R.string.error_invalid_value_400),
                  getActivity()
              );
            } else if (errorCode == Constants.CONNECTION_TIMED_OUT_CODE
                || errorCode == Constants.SOCKET_TIMED_OUT_CODE) {

              GlobalUtils.showErrorDialog(getString(R.string.connection_timeout),
                  getActivity()
              );
            }
            // Bill bank Number
            else if (errorCode == 405) {
              GlobalUtils.showErrorDialog(getString(R.string.title_attention),
                  getString(R.string.invalid_bill_bank_number),
                  getActivity()
              );
            } else {
              // Some error occurred
              GlobalUtils.showErrorDialog(getString(R.string.dialog_technical_error),
                  getActivity()
              );
            }
          }
        }
    );
  }


  /**
   * Gets the state of a request
   *
   * @param buttonWithLoader button that triggered the request
   * @param requestNumber number of the request
   */
  private void getServiceState(final ButtonWithLoader buttonWithLoader, final String requestNumber) {

    ServiceRequestData.getState(getActivity(),
        getServicePrefix(),
        requestNumber,
        new Response.Listener<RequestState>() {
          @Override public void onResponse(RequestState requestState) {

            if (getActivity() == null) return;

            // hide the button loader
            buttonWithLoader.toggleLoader(false);

            // Enable form
            setFormEnable(true);

            // A null state keeps the user on the form with the request number unused. Any state
            // moves on to the result screen.
            if (requestState == null) {

              // show error dialog
              GlobalUtils.showErrorDialog(getString(R.string.server_fault_error),
                  getActivity()
              );
            } else {

              // go to next step
              ResultFragment resultFragment =
                  ResultFragment.newInstance(requestState, requestNumber, getServicePrefix());
              // The result screen replaces this fragment in the container and is added to the back
              // stack, so Back returns to the filled form.
              getActivity().getSupportFragmentManager().beginTransaction()
                  .replace(R.id.container, resultFragment)
                  .addToBackStack(null)
                  .commitAllowingStateLoss();
            }
          }
        },
        new Response.ErrorListener() {
          @Override public void onErrorResponse(VolleyError error) {

            if (getActivity() == null) return;

            // hide the button loader
            buttonWithLoader.toggleLoader(false);

            // Enable form
            setFormEnable(true);

            // handle HTTP error
            GlobalUtils.handleHttpError(getActivity(), error);

          }
        }
    );

  }


  /**
   * enable/disable the form
   *
   * @param isEnable whether the form is enabled
   */
  private void setFormEnable(boolean isEnable) {

    // Date of testing picker
    mDateOfTestingPicker.setEnabled(isEnable);

    // Time of testing picker
    mTimeOfTestingPicker.setEnabled(isEnable);

    // Region picker
    mRegionPicker.setEnabled(isEnable);

    // category picker
    mCategoryPicker.setEnabled(isEnable);

    // category type picker
    mTypeOfCategoryPicker.setEnabled(isEnable);

    // email
    mEmailEditText.setEnabled(isEnable);

    // phone number
    mPhoneNumberEditText.setEnabled(isEnable);

  }


  /**
   * Form validation
   *
   * @return true if all mandatory fields are filled
   */
  private boolean isFormValid() {
    // Every field is checked without stopping at the first failure, so all missing fields show
    // their warnings at once. Pickers are judged by their displayed text, not by the cached
    // selection objects.
    boolean isValid = true;

    // phone number
    if (mPhoneNumberEditText.getText().toString().isEmpty()) {
      mPhoneNumberWarningTextView.setVisibility(View.VISIBLE);
      isValid = false;
    }

    // email
    if (mEmailEditText.getText().toString().isEmpty()) {
      mEmailWarningTextView.setVisibility(View.VISIBLE);
      isValid = false;
    }

    // region
    if (mRegionPicker.getText().toString().isEmpty()) {
      mRegionWarningTextView.setVisibility(View.VISIBLE);
      isValid = false;
    }

    // type of category
    if (mTypeOfCategoryPicker.getText().toString().isEmpty()) {
      mTypeOfCategoryWarningTextView.setVisibility(View.VISIBLE);
      isValid = false;
    }

    // Category
    if (mCategoryPicker.getText().toString().isEmpty()) {
      mCategoryWarningTextView.setVisibility(View.VISIBLE);
      isValid = false;
    }

    // date of testing
    if (mDateOfTestingPicker.getText().toString().isEmpty()) {
      mDateOfTestingWarningTextView.setVisibility(View.VISIBLE);
      isValid = false;
    }

    // time of testing
    if (mTimeOfTestingPicker.getText().toString().isEmpty()) {
      mTimeOfTestingWarningTextView.setVisibility(View.VISIBLE);
      isValid = false;
    }

    return isValid;
  }


  /**
   * Hides the keyboard
   *
   * @param view view to bind the keyboard
   */
  private void hideKeyboard(View view) {
    InputMethodManager imm =
        (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    // Hides the soft keyboard for the window of the view that lost focus. This needs the fragment
    // to still be attached to an activity.
    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }


  /**
   * Receive event when the form is being filled
   */
  private class ContentWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }


    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }


    @Override
    public void afterTextChanged(Editable editable) {

      // hide mandatory warning
      mEmailWarningTextView.setVisibility(View.GONE);

    }
  }


  /**
   * Keeps the phone field formatted while the user types. Any edit also hides the mandatory
   * warning for the phone number.
   */
  private class PhoneNumberWatcher implements TextWatcher {
    int mNumberLenght = 0;
    private int mVerifyChanges;


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      String actualNumber = mPhoneNumberEditText.getText().toString();
      // Records the length before the edit, so the incremental formatter can tell an insertion
      // from a deletion.
      mNumberLenght = actualNumber.length();
      // `after` is the number of characters about to replace the changed range. afterTextChanged
      // uses it to tell a bulk insert from typing.
      mVerifyChanges = after;
    }


    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }


    public void afterTextChanged(Editable s) {
      String actualNumber = mPhoneNumberEditText.getText().toString();

      // The watcher is detached while it rewrites the text and reattached at the end. Without
      // this, setText would call afterTextChanged again on the watcher's own output.
      mPhoneNumberEditText.removeTextChangedListener(mPhoneNumberWatcher);

      // hide mandatory warning
      mPhoneNumberWarningTextView.setVisibility(View.GONE);

      // A change of more than two characters at once, such as a paste or the prefill in
      // onViewCreated, reformats the whole text. Smaller edits of one or two characters are
      // formatted incrementally, using the length recorded before the change.
      if (mVerifyChanges == 10 || mVerifyChanges > 2) {
        String reformated = GlobalUtils.mobilePhonePlainText2REGEX(actualNumber);
        mPhoneNumberEditText.setText(reformated);
      } else {
        GlobalUtils.inputMobilePhonePretty(actualNumber, s, mNumberLenght);
      }

      mPhoneNumberEditText.addTextChangedListener(mPhoneNumberWatcher);
    }
  }


  /**
   * Listener will override action when clicks on custom alert dialog
   */
  private class CustomDialogHandler implements CustomDialog.OnCloseClickListener {
    @Override
    public void onClick(CustomDialog customDialog) {

      // The dialog is dismissed before the activity finishes, so it is not left attached to a
      // window that is closing.
      customDialog.dismiss();

      // close this Activity
      getActivity().finish();
    }
  }
}
