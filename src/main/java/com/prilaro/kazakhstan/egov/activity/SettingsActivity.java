/*
 * Builds the account settings screen from a preference XML and keeps each control in step with a
 * remote account service through SettingsData requests. onCreate wires listeners to the
 * interface-language, channel, limit, language and account preferences. For non-guest users it
 * then starts parallel loads, and their callbacks share the fields that hold categories, channels,
 * subscriptions and global channel state. Whichever of the three loads for categories, channels
 * and subscriptions finishes last builds the per-type notification list, and the channel list plus
 * global state together drive the global channel boxes. Most changes are sent optimistically and
 * reverted when the server returns another code or the request fails.
 */
package com.prilaro.kazakhstan.egov.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.components.MultiSelectListPreferenceWithNewLabel;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.SettingsData;
import com.prilaro.kazakhstan.egov.model.BillingLimitInfo;
import com.prilaro.kazakhstan.egov.model.EgovSettingsEnum;
import com.prilaro.kazakhstan.egov.model.GlobalChannelState;
import com.prilaro.kazakhstan.egov.model.GlobalNotificationChannelsModel;
import com.prilaro.kazakhstan.egov.model.NotificationCategoryHolder;
import com.prilaro.kazakhstan.egov.model.NotificationCategoryResponse;
import com.prilaro.kazakhstan.egov.model.NotificationChannel;
import com.prilaro.kazakhstan.egov.model.NotificationChannelModel;
import com.prilaro.kazakhstan.egov.model.NotificationResponse;
import com.prilaro.kazakhstan.egov.model.NotificationSubscribe;
import com.prilaro.kazakhstan.egov.model.NotificationSubscribesModel;
import com.prilaro.kazakhstan.egov.model.NotificationType;
import com.prilaro.kazakhstan.egov.model.PrivateCabinetBillingModal;
import com.prilaro.kazakhstan.egov.model.PrivateCabinetResponseModel;
import com.prilaro.kazakhstan.egov.model.ResponseInfo;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Preference activity whose cached server arrays, counters and per-type flag map are instance
 * fields because asynchronous callbacks fill them and the build methods read them later.
 */
public class SettingsActivity extends BasePreferencesActivity {
    /**
     * Value findSubscriptionType returns when no cached subscription matches the given channel and
     * type pair.
     */
    private static final String SUBSCRIPTION_TYPE_DEFAULT = "DEFAULT";
    /**
     * Counts subscription loads that reached the success listener in getSubscriptions, whether or
     * not the response was null.
     */
    private int mSubscriptionCounter;
    /**
     * Counts failed subscription loads in getSubscriptions; it is increased before the error is
     * reported.
     */
    private int mSubscriptionErrorCounter;
    /**
     * Reset to 0 on each change of a notification-type preference and raised once per successful
     * subscribe or unsubscribe response; the progress dialog closes when it equals the number of
     * requests sent for that change.
     */
    private int mNotificationSubscriptionCounter;
    /**
     * Stays null until getNotificationsByCategory answers with code 100; it is one of the three
     * inputs that buildNotificationSettings needs.
     */
    private NotificationCategoryHolder[] mNotificationCategoryHolders;
    /**
     * Channel list from getNotificationChannels; buildGlobalChannels iterates it and
     * buildNotificationSettings waits for it, so both callers check it for null first.
     */
    private NotificationChannel[] mNotificationChannels;
    /**
     * Type fetched by code in susbcribeSmsPoll; its SMS channel id and its type id form the survey
     * subscription request.
     */
    private NotificationType mSmsPollNotificationType;
    /**
     * While false, checking the global SMS box opens the paid-SMS dialog instead of subscribing;
     * the dialog's positive button raises it and globalSmsChannelPerformSubscription lowers it
     * again before sending.
     */
    private boolean globalSmsChannelCheckingEnabled;
    /**
     * Same role as the SMS flag above, but for the survey box and smsSurveyPerformSubscription.
     */
    private boolean smsSurveyCheckboxCheckingEnabled;
    /**
     * Kept as fields so the dialog click listeners can read their current checked state.
     */
    private CheckBoxPreference globalSmsChannel;
    private CheckBoxPreference smsSurveyCheckbox;
    /**
     * Global subscriptions from the server; buildGlobalChannels checks a box when its channel id
     * appears in this array.
     */
    private GlobalChannelState[] mGlobalChannelsState;
    /**
     * Maps each notification type id to the set of channel id strings the user is subscribed to.
     * Keys are created empty for every type in the categories response, so
     * buildNotificationSettings skips subscriptions whose type is not a key.
     */
    private SparseArray<Set<String>> mNotificationFlags = new SparseArray<Set<String>>();
    /**
     * Subscriptions loaded by getSubscriptions; a later load is appended with ArrayUtils.addAll
     * instead of replacing the array.
     */
    private NotificationSubscribe[] mSubscribes;
    /**
     * Single progress dialog shared by the loads and the subscription flows. Non-guests get it in
     * onCreate; otherwise the push box creates it on first use.
     */
    private ProgressDialog mWaitingProgressBar;
    /**
     * Snapshot taken once in onCreate; it decides whether the paid-SMS dialogs can proceed and
     * whether the message limit list is enabled.
     */
    private boolean isPhoneConfirmed;
    /**
     * Notification type code used both to fetch the survey type and to spot an existing survey
     * subscription in buildNotificationSettings.
     */
    private static final String BCT_SMS_POLL = "BCT_SMS_POLL";

    /**
     * Channel id whose label in the notification lists is replaced by the private_cabinet string
     * instead of the server name.
     */
    private static final int MYEGOV_ID = 11;
    /**
     * Channel ids captured by buildGlobalChannels from each channel's type; they hold 0 until that
     * method has run.
     */
    private int mSmsChannel;
    private int mPushChannel;
    private int mEmailChannel;

    /**
     * First, CheckBox for global SMS is clicked.
     * We should check activation and subscribe user.
     */
    DialogInterface.OnClickListener globalSmsChannelDialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button acts. On any other button the box stays unchecked, because
            // the change listener already returned false.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Without a confirmed phone only a toast is shown and no request is sent.
                    if (isPhoneConfirmed) {
                        globalSmsChannelCheckingEnabled = true;
                        // The rejected change left the box unchecked, so this yields true; an
                        // unchecked box gives newValue true and sends a subscribe.
                        boolean newValue = globalSmsChannel.isChecked() ? false : true;
                        globalSmsChannelPerformSubscription(newValue);
                    } else {
                        Toast.makeText(SettingsActivity.this, R.string.phone_number_not_confirmed, Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    /**
     * First, CheckBox for sms surveys is clicked.
     * We should check activation and subscribe user.
     */
    DialogInterface.OnClickListener smsSurveyCheckboxDialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button acts; on any other button the survey box keeps its state
            // because the change listener returned false.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    if (isPhoneConfirmed) {
                        smsSurveyCheckboxCheckingEnabled = true;
                        // The survey box is still unchecked after the rejected change, so this
                        // normally yields true and sends a subscribe.
                        boolean newValue = smsSurveyCheckbox.isChecked() ? false : true;
                        smsSurveyPerformSubscription(newValue);
                    } else {
                        Toast.makeText(SettingsActivity.this, R.string.phone_number_not_confirmed, Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    /**
     * Called when the activity is first created
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API levels above JELLY_BEAN the window is set to hardware acceleration.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Every findPreference key used below must exist in this XML, since the results are cast
        // and dereferenced without null checks.
        addPreferencesFromResource(R.xml.settings);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.title_button_back);

        isPhoneConfirmed = SharedPreferencesUtils.isConfirmed(this);

        ListPreference languagePref = (ListPreference) findPreference("language_setting");

        // Shows the language stored in shared preferences, not a value from the server.
        languagePref.setValue(SharedPreferencesUtils.getLanguage(this));
        // Returns false, so the list value never changes here; the new language is saved only when
        // the user presses OK in the dialog.
        languagePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, final Object newValue) {
                final CustomDialog dialog = new CustomDialog(SettingsActivity.this, CustomDialog.DIALOG_TYPE_OKCANCEL);
                dialog.setTitle(R.string.title_attention);
                dialog.setMessage(R.string.title_language_change_description);
                dialog.setOnOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferencesUtils.setLanguage(SettingsActivity.this, newValue.toString());
                        Configuration config = getResources().getConfiguration();
                        // The locale comes from the lowercased list value; for example a value
                        // "EN" becomes new Locale("en").
                        config.locale = new Locale(newValue.toString().toLowerCase(Locale.getDefault()));
                        // A separate Resources built with the new configuration lets the
                        // notification text come out in the newly chosen language before any
                        // restart.
                        Resources res = new Resources(getAssets(), getResources().getDisplayMetrics(), config);
                        String title = res.getString(R.string.language_change_notification);
                        String ticker = res.getString(R.string.language_change_notification);
                        // Sends an intent with the action "finish" before posting the notification
                        // that leads to ActivationActivity.
                        sendBroadcast(new Intent("finish"));
                        notifyUser(title, ticker);
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return false;
            }
        });

        PreferenceScreen notificationPreference = (PreferenceScreen) findPreference("notification_setting");
        // Only retitles the action bar; returning false leaves the screen preference unchanged.
        notificationPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                getActionBar().setTitle(getString(R.string.title_notifications));
                return false;
            }
        });

        this.globalSmsChannel = (CheckBoxPreference) findPreference("global_sms_state_setting");
        // Starts unchecked; buildGlobalChannels or a subscription response may check it later.
        globalSmsChannel.setChecked(false);
        globalSmsChannel.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Turning the box on while the flag is clear opens the paid-SMS dialog and rejects
                // the change. Unchecking, or a change made with the flag raised, sends the request
                // at once and returns true so the box flips now and the response settles it.
                if (!globalSmsChannelCheckingEnabled && ((Boolean) newValue).booleanValue() == true) {
                    new AlertDialog.Builder(SettingsActivity.this)
                            .setMessage(R.string.message_sms_paid)
                            .setPositiveButton(R.string.yes, globalSmsChannelDialogClickListener)
                            .setNegativeButton(R.string.no, globalSmsChannelDialogClickListener)
                            .show();
                } else {
                    globalSmsChannelPerformSubscription((Boolean) newValue);
                    return true;
                }
                return false;
            }
        });

        final CheckBoxPreference globalPushChannel = (CheckBoxPreference) findPreference("global_push_state_setting");
        globalPushChannel.setChecked(false);
        globalPushChannel.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Guests never get the dialog from onCreate, so it is created here on first use
                // and reused after that.
                if (mWaitingProgressBar == null) {
                    mWaitingProgressBar = new ProgressDialog(SettingsActivity.this);
                    mWaitingProgressBar.setMessage(getString(R.string.loading_popup));
                }
                mWaitingProgressBar.show();
                // Checking subscribes and unchecking unsubscribes; no paid-SMS confirmation
                // applies to push.
                if (((Boolean) newValue).booleanValue() == true) {
                    SettingsData.subscribeGlobalChannel(SettingsActivity.this, mPushChannel,
                            new Response.Listener<ResponseInfo>() {
                                @Override
                                public void onResponse(ResponseInfo response) {
                                    // Only code 100 keeps the box checked. Code 120 shows the
                                    // not-confirmed dialog, and any other code or a null response
                                    // shows the generic push error.
                                    if (response != null && response.code == 100) {
                                        globalPushChannel.setChecked(true);
                                        mWaitingProgressBar.dismiss();
                                    } else {
                                        globalPushChannel.setChecked(false);
                                        mWaitingProgressBar.dismiss();
                                        if (response != null && response.code == 120) {
                                            GlobalUtils.showErrorDialog(getString(R.string.title_number_not_confirmed), SettingsActivity.this);
                                        } else {
                                            GlobalUtils.showErrorDialog(getString(R.string.error_enable_push_notifications), SettingsActivity.this);
                                        }
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // A network failure unchecks the box without any dialog.
                                    globalPushChannel.setChecked(false);
                                    mWaitingProgressBar.dismiss();
                                }
                            });
                } else {
                    SettingsData.unsubscribeGlobalChannel(SettingsActivity.this, mPushChannel,
                            new Response.Listener<ResponseInfo>() {
                                @Override
                                public void onResponse(ResponseInfo response) {
                                    // Mirrors the subscribe path with the states reversed: code
                                    // 100 leaves the box unchecked, and anything else puts the
                                    // check back.
                                    if (response != null && response.code == 100) {
                                        globalPushChannel.setChecked(false);
                                        mWaitingProgressBar.dismiss();
                                    } else {
                                        globalPushChannel.setChecked(true);
                                        mWaitingProgressBar.dismiss();
                                        if (response != null && response.code == 120) {
                                            GlobalUtils.showErrorDialog(getString(R.string.title_number_not_confirmed), SettingsActivity.this);
                                        } else {
                                            GlobalUtils.showErrorDialog(getString(R.string.error_enable_push_notifications), SettingsActivity.this);
                                        }
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    globalPushChannel.setChecked(true);
                                    mWaitingProgressBar.dismiss();
                                }
                            });
                }
                // Accepts the change so the box flips at once; the callbacks above correct it if
                // the server disagrees.
                return true;
            }
        });

        smsSurveyCheckbox = (CheckBoxPreference) findPreference("sms_surveys_setting");
        smsSurveyCheckbox.setChecked(false);
        smsSurveyCheckbox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Turning the box on without confirmation shows the paid-SMS dialog and rejects
                // the change. The subscription itself is sent from the dialog's positive button,
                // and that path sets the box from the response. Unchecking sends the unsubscribe
                // request here and leaves the box for the response to set.
                if (!smsSurveyCheckboxCheckingEnabled && ((Boolean) newValue).booleanValue() == true) {
                    new AlertDialog.Builder(SettingsActivity.this)
                            .setMessage(R.string.message_sms_paid)
                            .setPositiveButton(R.string.yes, smsSurveyCheckboxDialogClickListener)
                            .setNegativeButton(R.string.no, smsSurveyCheckboxDialogClickListener)
                            .show();
                } else {
                    smsSurveyPerformSubscription((Boolean) newValue);
                }
                return false;
            }
        });

        final CheckBoxPreference doNotDisturbCheckbox = (CheckBoxPreference) findPreference("do_not_disturb_setting");
        doNotDisturbCheckbox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Captured so the callbacks can put back the opposite of what the user chose.
                final Boolean checked = (Boolean) newValue;
                // The server setting takes the strings "YES" and "NO", not a boolean.
                String value = checked ? "YES" : "NO";
                SettingsData.changeSetting(SettingsActivity.this,
                        EgovSettingsEnum.NOTIFICATION_DO_NOT_DISTURB,
                        value,
                        new Response.Listener<PrivateCabinetResponseModel>() {
                            @Override
                            public void onResponse(PrivateCabinetResponseModel response) {
                                // Reverts only when a non-null response carries a responseInfo
                                // whose code is not 100; a null response or null responseInfo
                                // keeps the new state.
                                if (response != null && response.responseInfo != null && response.responseInfo.code != 100) {
                                    doNotDisturbCheckbox.setChecked(!checked);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.printStackTrace();
                                // On a network failure the box returns to its state before the
                                // click.
                                doNotDisturbCheckbox.setChecked(!checked);
                            }
                        });
                return true;
            }
        });

        final CheckBoxPreference tbtCheckbox = (CheckBoxPreference) findPreference("tbt_setting");
        tbtCheckbox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Same optimistic pattern as the do-not-disturb box, but for the RECOMMENDER
                // setting.
                final Boolean checked = (Boolean) newValue;
                String value = checked ? "YES" : "NO";
                SettingsData.changeSetting(SettingsActivity.this,
                        EgovSettingsEnum.RECOMMENDER,
                        value,
                        new Response.Listener<PrivateCabinetResponseModel>() {
                            @Override
                            public void onResponse(PrivateCabinetResponseModel response) {
                                if (response != null && response.responseInfo != null && response.responseInfo.code != 100) {
                                    tbtCheckbox.setChecked(!checked);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.printStackTrace();
                                tbtCheckbox.setChecked(!checked);
                            }
                        });

                return true;
            }
        });



        final ListPreference messageLimitList = (ListPreference) findPreference("message_limit_setting");
        // The limit list can only be used with a confirmed phone number; its entries are filled
        // later by getLimitsList.
        messageLimitList.setEnabled(isPhoneConfirmed);

        messageLimitList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The stored value is a limit id from getLimitsList, parsed as an int. After the
                // server accepts it, the global channel boxes are rebuilt; on an error the old
                // value is put back.
                final String oldValue = messageLimitList.getValue();
                // The value is a limit id that getLimitsList turned into a string, so parseInt
                // gets back the same integer; for example a stored "3" sends 3.
                SettingsData.setMessagesLimit(SettingsActivity.this, Integer.parseInt(newValue.toString()), new Response.Listener<BillingLimitInfo>() {
                    @Override
                    public void onResponse(BillingLimitInfo response) {
                        buildGlobalChannels();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        messageLimitList.setValue(oldValue);
                    }
                });
                // The new value is stored immediately; only a request error puts the old one back.
                return true;
            }
        });

        final ListPreference notificationsLanguage = (ListPreference) findPreference("notifications_language");
        notificationsLanguage.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Saved so a rejected or failed change can restore the language shown before the
                // click.
                final String oldValue = notificationsLanguage.getValue();
                SettingsData.changeSetting(SettingsActivity.this,
                        EgovSettingsEnum.NOTIFICATION_LANGUAGE,
                        newValue.toString(),
                        new Response.Listener<PrivateCabinetResponseModel>() {
                            @Override
                            public void onResponse(PrivateCabinetResponseModel response) {
                                // As with the checkboxes, only a non-null responseInfo with a code
                                // other than 100, or a request error, restores the old value.
                                if (response != null && response.responseInfo != null && response.responseInfo.code != 100) {
                                    notificationsLanguage.setValue(oldValue);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.printStackTrace();
                                notificationsLanguage.setValue(oldValue);
                            }
                        });
                return true;
            }
        });

        // Clicking on change mail
        Preference changeEmailPreference = findPreference("change_email");
        changeEmailPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent changeMailIntent = new Intent(getBaseContext(), ChangeMailActivity.class);
                startActivity(changeMailIntent);
                // Returning false lets the default click handling run after the activity is
                // started.
                return false;
            }
        });

        // Clicking on change password
        Preference changePasswordPreference = findPreference("change_password");
        changePasswordPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent changePasswordIntent = new Intent(getBaseContext(), ChangePasswordActivity.class);
                startActivity(changePasswordIntent);
                return false;
            }
        });


        // Clicking on change mobile
        Preference changePhoneNumberPreference = findPreference("change_phone_number");
        changePhoneNumberPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent changePhoneNumberIntent = new Intent(getBaseContext(), ActivationActivity.class);
                // Passes SetNewPhoneNumberFragment as EXTRA_STEP so ActivationActivity starts at
                // that step.
                changePhoneNumberIntent.putExtra(ExtrasUtils.EXTRA_STEP, ActivationActivity.SetNewPhoneNumberFragment);
                startActivity(changePhoneNumberIntent);
                return false;
            }
        });

        // Guests skip every load below, so their boxes stay unchecked and the lists keep their XML
        // defaults.
        if (!SharedPreferencesUtils.getLoggedAsGuest(this)) {
            // For non-guests the progress dialog is created here; later show and dismiss calls
            // all use this instance.
            mWaitingProgressBar = ProgressDialog.show(this, "", getString(R.string.loading_popup));
            SettingsData.getNotificationsByCategory(this, new Response.Listener<NotificationCategoryResponse>() {
                @Override
                public void onResponse(NotificationCategoryResponse notificationCategoryResponse) {
                    // The dialog is cancelled as soon as categories arrive, before the other loads
                    // may have finished.
                    mWaitingProgressBar.cancel();
                    if (notificationCategoryResponse.responseInfo.code == 100) {
                        SettingsActivity.this.mNotificationCategoryHolders = notificationCategoryResponse.notificationCategories;
                        // Creates an empty channel set for every type, so
                        // buildNotificationSettings can add subscribed channel ids only to types
                        // that belong to a category.
                        for (NotificationCategoryHolder notificationCategoryHolder : mNotificationCategoryHolders) {
                            for (NotificationType notificationType : notificationCategoryHolder.notificationTypeList) {
                                mNotificationFlags.put(notificationType.id, new HashSet<String>());
                            }
                        }
                    }
                    // Builds only when the subscriptions and channels have already arrived;
                    // otherwise the later of those callbacks builds.
                    if (mSubscribes != null && mNotificationChannels != null) {
                        buildNotificationSettings();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    volleyError.printStackTrace();
                    mWaitingProgressBar.cancel();
                }
            });
            // Starts the third input of buildNotificationSettings; its callback also tries to
            // build.
            getSubscriptions();
            SettingsData.getNotificationChannels(SettingsActivity.this, new Response.Listener<NotificationChannelModel>() {
                @Override
                public void onResponse(NotificationChannelModel response) {
                    if (response != null) {
                        // A null response leaves the field null, so neither build below runs.
                        mNotificationChannels = response.channelList;
                    }

                    // The global boxes need the channel list and the global state, so whichever of
                    // the two arrives second builds them.
                    if (SettingsActivity.this.mGlobalChannelsState != null) {
                        buildGlobalChannels();
                    }

                    if (mNotificationCategoryHolders != null && mSubscribes != null) {
                        buildNotificationSettings();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });

            SettingsData.getDoNotDisturbProperty(this, new Response.Listener<PrivateCabinetResponseModel>() {
                @Override
                public void onResponse(PrivateCabinetResponseModel response) {
                    if (response != null && response.property != null) {
                        // Exact comparison with "YES"; any other value, including a lowercase one,
                        // leaves the box unchecked.
                        doNotDisturbCheckbox.setChecked(response.property.value.equals("YES"));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });

            SettingsData.getSettingProperty(this, EgovSettingsEnum.RECOMMENDER, new Response.Listener<PrivateCabinetResponseModel>() {
                @Override
                public void onResponse(PrivateCabinetResponseModel response) {
                    if (response != null && response.property != null) {
                        // Uppercases before comparing, so "yes" and "YES" both check the box.
                        tbtCheckbox.setChecked(response.property.value.toUpperCase().equals("YES"));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });

            SettingsData.getLanguageProperty(this, new Response.Listener<PrivateCabinetResponseModel>() {
                @Override
                public void onResponse(PrivateCabinetResponseModel response) {
                    // Sets the language only for code 100 and a non-empty value.
                    // getNotificationsLanguage below also sets this list, so the later of the two
                    // responses decides what is shown.
                    if (response != null && response.responseInfo != null && response.responseInfo.code == 100 && response.property.value != null && !response.property.value.isEmpty()) {
                        notificationsLanguage.setValue(response.property.value);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });

            SettingsData.getLimitsList(this, new Response.Listener<PrivateCabinetBillingModal>() {
                @Override
                public void onResponse(PrivateCabinetBillingModal response) {
                    // Builds two parallel arrays: entries show message counts and values store
                    // limit ids. For example a limit with limitId 3 and limitMessageCount 50 shows
                    // "50" and stores "3".
                    String[] entries, values;
                    entries = new String[response.billingLimitationList.length];
                    values = new String[response.billingLimitationList.length];
                    for (int i = 0; i < response.billingLimitationList.length; i++) {
                        entries[i] = Integer.toString(response.billingLimitationList[i].limitMessageCount);
                        values[i] = Integer.toString(response.billingLimitationList[i].limitId);
                    }
                    // A fresh lookup of the same preference that the outer final variable holds.
                    ListPreference messageLimitList = (ListPreference) findPreference("message_limit_setting");
                    messageLimitList.setEntries(entries);
                    messageLimitList.setEntryValues(values);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });

            SettingsData.getLimitInfo(this, new Response.Listener<BillingLimitInfo>() {
                @Override
                public void onResponse(BillingLimitInfo response) {
                    // With no limitation info the value becomes "0", which selects an entry only
                    // if some limit has id 0.
                    if (response != null && response.billingInformation != null && response.billingInformation.limitationInfo != null)
                        messageLimitList.setValue(Integer.toString(response.billingInformation.limitationInfo.limitId));
                    else
                        messageLimitList.setValue("0");

                }
            }, null);

            SettingsData.getGlobalNotificationChannels(SettingsActivity.this, new Response.Listener<GlobalNotificationChannelsModel>() {
                        @Override
                        public void onResponse(GlobalNotificationChannelsModel response) {
                            // Stored first so the channels callback can build the global boxes if
                            // the channel list arrives later.
                            mGlobalChannelsState = response.globalSubscriptionList;
                            if (mNotificationChannels != null) {
                                buildGlobalChannels();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    });

            SettingsData.getNotificationsLanguage(this, new Response.Listener<PrivateCabinetResponseModel>() {
                @Override
                public void onResponse(PrivateCabinetResponseModel response) {
                    // Unlike getLanguageProperty above, this applies any non-null property without
                    // checking the code or an empty value.
                    if (response != null && response.property != null) {
                        notificationsLanguage.setValue(response.property.value);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });
        }

    }

    private void smsSurveyPerformSubscription(boolean newValue) {
        // Lowers the flag before sending, so the next check of the box opens the paid-SMS dialog
        // again.
        smsSurveyCheckboxCheckingEnabled = false;
        susbcribeSmsPoll(newValue);
    }

    /**
     * Sends the global SMS request for the id held in mSmsChannel; the progress dialog must
     * already exist when this runs.
     */
    private void globalSmsChannelPerformSubscription(Boolean newValue) {
        globalSmsChannelCheckingEnabled = false;
        mWaitingProgressBar.show();
        if (newValue) {
            SettingsData.subscribeGlobalChannel(this, mSmsChannel,
                    new Response.Listener<ResponseInfo>() {
                        @Override
                        public void onResponse(ResponseInfo response) {
                            // Only code 100 keeps the box checked. Code 120 shows the
                            // not-confirmed dialog, and any other code or a null response shows
                            // the SMS error.
                            if (response != null && response.code == 100) {
                                globalSmsChannel.setChecked(true);
                                mWaitingProgressBar.dismiss();
                            } else {
                                globalSmsChannel.setChecked(false);
                                mWaitingProgressBar.dismiss();
                                if (response != null && response.code == 120) {
                                    GlobalUtils.showErrorDialog(getString(R.string.title_number_not_confirmed), SettingsActivity.this);
                                } else {
                                    GlobalUtils.showErrorDialog(getString(R.string.error_enable_sms_notifications), SettingsActivity.this);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network failure unchecks the box silently.
                            globalSmsChannel.setChecked(false);
                            mWaitingProgressBar.dismiss();
                        }
                    });
        } else {
            SettingsData.unsubscribeGlobalChannel(this, mSmsChannel,
                    new Response.Listener<ResponseInfo>() {
                        @Override
                        public void onResponse(ResponseInfo response) {
                            // Unsubscribe mirror: code 100 leaves the box unchecked, and any other
                            // outcome restores the check.
                            if (response != null && response.code == 100) {
                                globalSmsChannel.setChecked(false);
                                mWaitingProgressBar.dismiss();
                            } else {
                                globalSmsChannel.setChecked(true);
                                mWaitingProgressBar.dismiss();
                                if (response != null && response.code == 120) {
                                    GlobalUtils.showErrorDialog(getString(R.string.title_number_not_confirmed), SettingsActivity.this);
                                } else {
                                    GlobalUtils.showErrorDialog(getString(R.string.error_enable_sms_notifications), SettingsActivity.this);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            globalSmsChannel.setChecked(true);
                            mWaitingProgressBar.dismiss();
                        }
                    });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses the shared dialog so it is not left attached once the activity is no longer
        // visible.
        if (mWaitingProgressBar != null && mWaitingProgressBar.isShowing()) {
            mWaitingProgressBar.dismiss();
        }
        // Cancels queued requests tagged "settings"; Volley does not deliver responses for
        // cancelled requests, so their callbacks do not touch the preferences afterwards.
        RequestManager.getInstance(this).getRequestQueue().cancelAll("settings");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The home button hides the keyboard for any focused view, then closes the activity.
        if (item.getItemId() == android.R.id.home) {
            View v = getCurrentFocus();
            if (v != null) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * overrides onPreferenceTreeClick method in order to support ActionBar navigation in nested preferences
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // The superclass runs first; afterwards a nested screen's dialog is available for
        // initializeActionBar to adjust.
        super.onPreferenceTreeClick(preferenceScreen, preference);
        if (preference instanceof PreferenceScreen) {
            initializeActionBar((PreferenceScreen) preference);
        }
        // Returns false whatever the superclass returned.
        return false;
    }

    /**
     * Records the ids of the SMS, PUSH and EMAIL channels and checks each global box whose channel
     * id appears in the global state. It only ever sets boxes to checked; they start unchecked in
     * onCreate.
     */
    private void buildGlobalChannels() {
        // Looks the boxes up again instead of using the fields; both arrays must be non-null, and
        // the load callbacks check this before calling.
        CheckBoxPreference globalSmsChannel = (CheckBoxPreference) findPreference("global_sms_state_setting");
        CheckBoxPreference globalPushChannel = (CheckBoxPreference) findPreference("global_push_state_setting");
        CheckBoxPreference globalEmailChannel = (CheckBoxPreference) findPreference("global_email_state_setting");
        // For example a channel with id 5 and type "PUSH" sets mPushChannel to 5, and if a global
        // state entry has channelId 5 the push box is checked.
        for (NotificationChannel ch : mNotificationChannels) {
            if (ch.channelType.equals("SMS") || ch.channelType.equals("PUSH") || ch.channelType.equals("EMAIL")) {
                if (ch.channelType.equals("SMS")) mSmsChannel = ch.id;
                else
                if (ch.channelType.equals("PUSH")) mPushChannel = ch.id;
                else
                if (ch.channelType.equals("EMAIL")) mEmailChannel = ch.id;
                // Loops over all states with no break, so duplicate entries only repeat the same
                // setChecked call.
                for (GlobalChannelState gcs : mGlobalChannelsState) {
                    if (ch.id == gcs.channelId) {
                        if (ch.channelType.equals("SMS")) {
                            globalSmsChannel.setChecked(true);
                        } else if (ch.channelType.equals("PUSH")) {
                            globalPushChannel.setChecked(true);
                        } else if (ch.channelType.equals("EMAIL")) {
                            globalEmailChannel.setChecked(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads the user's subscriptions with a null filter argument; the success path appends to any
     * earlier array.
     */
    private void getSubscriptions() {
        SettingsData.getNotificationSubscribes(this, null,
                new Response.Listener<NotificationSubscribesModel>() {
                    @Override
                    public void onResponse(NotificationSubscribesModel response) {
                        // A null response still counts as a load and may still trigger the build
                        // with the existing array.
                        if (response != null) {
                            if (mSubscribes == null) {
                                SettingsActivity.this.mSubscribes = response.subscriptionList;
                            } else {
                                SettingsActivity.this.mSubscribes = ArrayUtils.addAll(mSubscribes, response.subscriptionList);
                            }
                        }
                        mSubscriptionCounter++;
                        // The build happens here only when categories and channels are already
                        // cached; the dialog is cancelled only in that case.
                        if (mNotificationCategoryHolders != null && mNotificationChannels != null) {
                            buildNotificationSettings();
                            mWaitingProgressBar.cancel();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mSubscriptionErrorCounter++;
                        // The HTTP error is reported and the dialog cancelled only after
                        // categories have loaded.
                        if (mNotificationCategoryHolders != null) {
                            GlobalUtils.handleHttpError(SettingsActivity.this, error);
                            mWaitingProgressBar.cancel();
                        }
                    }
                }
        );
    }

    /**
     * Runs once all three inputs are loaded. It first fills mNotificationFlags from the
     * subscriptions, then adds one category with one multi-select preference per type under the
     * notifications screen.
     */
    private void buildNotificationSettings() {
        final PreferenceScreen prefScreenCategory = (PreferenceScreen) findPreference("notifications_list_categories_settings");
        final CheckBoxPreference smsSurveysCheckbox = (CheckBoxPreference) findPreference("sms_surveys_setting");
        int i;

        for (i = 0; i < mSubscribes.length; i++) {
            // Type ids arrive as strings and are parsed to match the SparseArray keys. For example
            // a subscription with type "7" and channel "2" adds "2" to the set for type 7, if type
            // 7 came from the categories.
            if (mNotificationFlags.get(Integer.parseInt(mSubscribes[i].notificationTypeId)) != null) {
                mNotificationFlags.get(Integer.parseInt(mSubscribes[i].notificationTypeId)).add(mSubscribes[i].channelId);
            }
            // Any subscription with the survey code checks the survey box, whatever its channel.
            if (mSubscribes[i].notificationTypeCode.equals(BCT_SMS_POLL)) {
                smsSurveysCheckbox.setChecked(true);
            }
        }

        for (NotificationCategoryHolder ncat : mNotificationCategoryHolders) {
            PreferenceCategory category = new PreferenceCategory(this);
            category.setTitle(ncat.category.name.getCurrentLanguageName(this));
            prefScreenCategory.addPreference(category);
            // Each type becomes one multi-select preference listing that type's channels.
            for (i = 0; i < (ncat).notificationTypeList.length; i++) {
                final NotificationType notificationType = ncat.notificationTypeList[i];
                MultiSelectListPreferenceWithNewLabel pref = new MultiSelectListPreferenceWithNewLabel(this, notificationType) {

                    @Override
                    protected void onBindDialogView(View view) {
                        super.onBindDialogView(view);
                    }
                };
                pref.setLayoutResource(R.layout.row_preference);

                String[] chanlNames = {};
                String[] chanlIds = {};
                // Both arrays grow by one slot per channel, so names and ids stay index-aligned;
                // for a type with channels 2 and 11 the ids are "2","11" and the second name is
                // the private_cabinet string.
                for (int j = 0; j < notificationType.channels.length; j++) {
                    chanlNames = Arrays.copyOf(chanlNames, chanlNames.length + 1);
                    chanlIds = Arrays.copyOf(chanlIds, chanlIds.length + 1);
                    NotificationChannel nc = notificationType.channels[j];

                    /* Hardcoded mapping, leaving the id name only for my egov */
                    if (nc.id == MYEGOV_ID) {
                        chanlNames[chanlNames.length - 1] = getString(R.string.private_cabinet);
                    } else {
                        chanlNames[chanlNames.length - 1] = nc.name.getCurrentLanguageName(this);
                    }
                    // Channel ids are stored as strings so they match the strings kept in
                    // mNotificationFlags and in subscription records.
                    chanlIds[chanlIds.length - 1] = Integer.toString(nc.id);
                }

                pref.setEntries(chanlNames);
                pref.setEntryValues(chanlIds);
                // Selects the channels the user is subscribed to; this is the set object held in
                // mNotificationFlags for that type.
                pref.setValues(mNotificationFlags.get(notificationType.id));
                pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // Compares the stored selection with the new one; for example old
                        // {"1","2"} and new {"2","3"} give subscribes {"3"} and unsubscribes
                        // {"1"}.
                        Set<String> oldValue = ((MultiSelectListPreference) preference).getValues();
                        final Set<String> subscribes = calculateSubcribes(oldValue, (Set<String>) newValue);
                        final Set<String> unsubscribes = calculateUnsubscribes(oldValue, (Set<String>) newValue);
                        // Reset before sending, so the count compares only against this change's
                        // requests.
                        mNotificationSubscriptionCounter = 0;
                        // An unchanged selection sends nothing and does not show the dialog.
                        if (!subscribes.isEmpty() || !unsubscribes.isEmpty()) {
                            mWaitingProgressBar.show();
                        }
                        for (String item : subscribes) {
                            int channelId = Integer.parseInt(item);
                            SettingsData.subscribeNotification(SettingsActivity.this,
                                    true, channelId, notificationType.id,
                                    new Response.Listener<ResponseInfo>() {
                                        @Override
                                        public void onResponse(ResponseInfo responseInfo) {
                                            Log.v("subscribed", responseInfo.toString());
                                            mNotificationSubscriptionCounter++;
                                            // Dismisses only when every subscribe and unsubscribe
                                            // of this change has answered; the unsubscribe
                                            // callbacks count into the same total.
                                            if (mNotificationSubscriptionCounter == subscribes.size() + unsubscribes.size()) {
                                                mWaitingProgressBar.dismiss();
                                            }
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError volleyError) {
                                            Log.v("subscribed", volleyError.networkResponse != null
                                                    ? Integer.toString(volleyError.networkResponse.statusCode)
                                                    : String.valueOf(volleyError));
                                            // Any failure cancels the remaining "settings"
                                            // requests and closes the dialog, leaving the other
                                            // channels of the change in whatever state they
                                            // reached.
                                            RequestManager.getInstance(SettingsActivity.this).getRequestQueue().cancelAll("settings");
                                            mWaitingProgressBar.dismiss();
                                        }
                                    });
                        }
                        for (String item : unsubscribes) {
                            int channelId = Integer.parseInt(item);
                            SettingsData.subscribeNotification(SettingsActivity.this,
                                    false, channelId, notificationType.id,
                                    new Response.Listener<ResponseInfo>() {
                                        @Override
                                        public void onResponse(ResponseInfo responseInfo) {
                                            Log.v("unsubscribed", responseInfo.toString());
                                            mNotificationSubscriptionCounter++;
                                            // Shares the counter with the subscribe callbacks, so
                                            // the last response of either kind closes the dialog.
                                            if (mNotificationSubscriptionCounter == subscribes.size() + unsubscribes.size()) {
                                                mWaitingProgressBar.dismiss();
                                            }
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError volleyError) {
                                            Log.v("unsubscribed", volleyError.networkResponse != null
                                                    ? Integer.toString(volleyError.networkResponse.statusCode)
                                                    : String.valueOf(volleyError));
                                            RequestManager.getInstance(SettingsActivity.this).getRequestQueue().cancelAll("settings");
                                            mWaitingProgressBar.dismiss();
                                        }
                                    });
                        }
                        Log.v("new pref value", String.valueOf(newValue));
                        // The new selection is stored regardless of how the requests turn out.
                        return true;
                    }
                });
                category.addPreference(pref);
            }
        }
    }

    /**
     * Linear scan returning the subscriptionType of the first cached subscription matching both
     * string ids, or the default when none matches.
     */
    private String findSubscriptionType(String channelId, String notificationTypeId) {
        String subscriptionType = SUBSCRIPTION_TYPE_DEFAULT;
        for (int i = 0; i < mSubscribes.length; i++) {
            if (mSubscribes[i].channelId.equals(channelId) && mSubscribes[i].notificationTypeId.equals(notificationTypeId)) {
                subscriptionType = mSubscribes[i].subscriptionType;
                break;
            }
        }
        return subscriptionType;
    }

    /**
     * Returns the channels in the new set but not the old one: the intersection is removed from a
     * copy of newVals. For example old {"1","2"} and new {"2","3"} give {"3"}.
     */
    private Set<String> calculateSubcribes(Set<String> oldVals, Set<String> newVals) {
        Set<String> set1 = new HashSet<>(oldVals);
        set1.retainAll(newVals);
        Set<String> sset2 = new HashSet<>(newVals);
        sset2.removeAll(set1);
        return sset2;
    }

    /**
     * Returns the channels in the old set but not the new one; with old {"1","2"} and new
     * {"2","3"} the result is {"1"}.
     */
    private Set<String> calculateUnsubscribes(Set<String> oldVals, Set<String> newVals) {
        Set<String> set1 = new HashSet<>(oldVals);
        set1.retainAll(newVals);
        Set<String> sset2 = new HashSet<>(oldVals);
        sset2.removeAll(set1);
        return sset2;
    }

    /**
     * Sets up the action bar for an {@link android.preference.PreferenceScreen}
     *
     * @param preferenceScreen
     */
    private static void initializeActionBar(PreferenceScreen preferenceScreen) {
        // A PreferenceScreen without a dialog has nothing to set up, so the method does nothing
        // then.
        final Dialog dialog = preferenceScreen.getDialog();

        if (dialog != null) {
            // Inialize the action bar
            dialog.getActionBar().setDisplayHomeAsUpEnabled(true);

            // Apply custom home button area click listener to close the PreferenceScreen because PreferenceScreens are dialogs which swallow
            // events instead of passing to the activity
            View homeBtn = dialog.findViewById(android.R.id.home);
            // Null when the dialog's action bar has no home view, in which case no listener is
            // attached.
            if (homeBtn != null) {
                View.OnClickListener dismissDialogClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                };

                // The parent chain decides whether the listener goes on a container or on the home
                // view itself.
                ViewParent homeBtnContainer = homeBtn.getParent();

                if (homeBtnContainer instanceof FrameLayout) {
                    final ViewGroup containerParent = (ViewGroup) homeBtnContainer.getParent();

                    if (containerParent instanceof LinearLayout) {
                        // Change the home view's parent's click listener if it is just a container for the home btn
                        containerParent.setOnClickListener(dismissDialogClickListener);
                    } else {
                        // Just change the home button's click listener if it does not have a container
                        ((FrameLayout) homeBtnContainer).setOnClickListener(dismissDialogClickListener);
                    }
                } else {
                    homeBtn.setOnClickListener(dismissDialogClickListener);
                }
            }
        }
    }

    /**
     * Posts a notification under id 10, replacing any earlier one with that id. Tapping it opens
     * ActivationActivity; the title doubles as ticker text and the text becomes the content.
     */
    private void notifyUser(String title, String text) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(this, ActivationActivity.class);
        // FLAG_UPDATE_CURRENT reuses a pending intent with request code 0 and updates its extras
        // instead of creating a second one.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification myNotification = new Notification(R.drawable.egov_launcher, title, System.currentTimeMillis());
        // Auto-cancel removes it on tap, and FLAG_INSISTENT repeats its sound until the user
        // responds.
        myNotification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS
                | Notification.FLAG_INSISTENT;
        myNotification.setLatestEventInfo(this, title, text, contentIntent);
        mNotificationManager.notify(10, myNotification);
    }

    /**
     * Two-step flow: fetch the survey notification type by code, then subscribe or unsubscribe its
     * SMS channel; the progress dialog must already exist.
     */
    public void susbcribeSmsPoll(final boolean subscribe) {
        mWaitingProgressBar.show();
        SettingsData.getNotification(this, BCT_SMS_POLL, new Response.Listener<NotificationResponse>() {

            @Override
            public void onResponse(NotificationResponse notificationResponse) {
                // A code other than 100 disables the survey box so it cannot be toggled again on
                // this screen.
                if (notificationResponse.responseInfo.code == 100) {
                    mSmsPollNotificationType = notificationResponse.notificationType;
                    NotificationChannel channel = mSmsPollNotificationType.getSmsChannel();
                    // When the type has no SMS channel, the dialog is closed and the box keeps its
                    // current state.
                    if (channel != null) {
                        SettingsData.subscribeNotification(SettingsActivity.this, subscribe, channel.id, mSmsPollNotificationType.id,
                                new Response.Listener<ResponseInfo>() {
                                    @Override
                                    public void onResponse(ResponseInfo responseInfo) {
                                        CheckBoxPreference smsSurveysCheckbox = (CheckBoxPreference) findPreference("sms_surveys_setting");
                                        // The box takes the requested value only on code 100;
                                        // otherwise it shows the opposite state.
                                        smsSurveysCheckbox.setChecked(responseInfo != null && responseInfo.code == 100 ? subscribe : !subscribe);
                                        mWaitingProgressBar.dismiss();
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        mWaitingProgressBar.dismiss();
                                        // A failed subscription leaves the box as it was and
                                        // reports the HTTP error.
                                        GlobalUtils.handleHttpError(SettingsActivity.this, volleyError);
                                    }
                                });
                    } else {
                        mWaitingProgressBar.dismiss();
                    }
                } else {
                    findPreference("sms_surveys_setting").setEnabled(false);
                    mWaitingProgressBar.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed type lookup disables the survey box, just as a code other than 100
                // does.
                findPreference("sms_surveys_setting").setEnabled(false);
                mWaitingProgressBar.dismiss();
            }
        });
    }


}
