/*
 * Shows the phone's telephony details on one screen and keeps several of them current while the
 * screen is visible. onCreate binds every view, stores the TelephonyManager in tm and fills a
 * one-time snapshot through displayTelephonyInfo. onResume registers phoneStateListener, and
 * onPause and onDestroy unregister it. Each listener callback writes a short note into the status
 * view and refreshes its own value views. getCellLocation is shared by the snapshot and the
 * cell-location callback. It writes cellIdText and cellLocationText itself, so both paths keep
 * those two views in step.
 */
package dms.pastor.diagnostictools.activities.infos;

import android.app.Activity;
import android.os.Bundle;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.widget.TextView;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.cdo.utils.DomUtils;
import dms.pastor.diagnostictools.cdo.utils.NetUtils;
import dms.pastor.diagnostictools.cdo.utils.UI;
import dms.pastor.diagnostictools.cdo.utils.Utils;

import java.util.List;

public class TelephonyInfo extends Activity {
    /**
     * Signal buckets for getSignalLevelString, in percent of a full signal. Each bound is
     * exclusive, so a level must be strictly greater than it; for example 80 gives "great", 75
     * gives "good", and 10 or less keeps the "unknown" text.
     */
    private static final int LEVEL_0 = 10, LEVEL_1 = 25, LEVEL_2 = 40, LEVEL_3 = 50, LEVEL_4 = 60, LEVEL_5 = 75, LEVEL_6 = 90;
    private TextView subscriber_Id;
    /**
     * Set once in onCreate and read by displayTelephonyInfo and getCellLocation; the listener
     * start and stop methods look the service up again rather than using this field.
     */
    private TelephonyManager tm;
    private TextView cellIdText, cellularNetworkProtocolText, simStateText, cellLocationText, callStateText, dataStateText,
            networkCountryIsoText, networkOperatorText, simCountryCode, simOperatorText, voiceMailAlphaTagText,
            voiceMailNumberText, info_telephony_NeighboringCellInfo_text, roaming, operatorNumeric, operatorAlphaShort,
            operatorAlphaLong, manualSelection, messageWaitingIndicator, dataConnectionState, signalLevel, dataDirection,
            service, connectionState, operator, softwareVersion, simSerialNo, simOperatorName, device_id, phoneNo,
            forwarding_indicator, status;

    /**
     * Written only by onCellInfoChanged, so it keeps its layout text until the first cell-info
     * event arrives.
     */
    private TextView cellInfos;  //api >=17

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_phone);
        // Must run before displayTelephonyInfo at the end of this method, which reads tm without
        // checking it for null.
        tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        status = (TextView) findViewById(R.id.info_telephony_status);

        cellIdText = (TextView) findViewById(R.id.cellId_text);
        cellLocationText = (TextView) findViewById(R.id.cellLocation_info);
        forwarding_indicator = (TextView) findViewById(R.id.info_telephony_forwarding_indicator_text);
        device_id = (TextView) findViewById(R.id.deviceId_text);
        phoneNo = (TextView) findViewById(R.id.phoneNo_text);
        softwareVersion = (TextView) findViewById(R.id.soft_version_text);
        operator = (TextView) findViewById(R.id.operator_text);
        simCountryCode = (TextView) findViewById(R.id.sim_countryCode_text);
        simOperatorName = (TextView) findViewById(R.id.sim_operator_name_text);
        simSerialNo = (TextView) findViewById(R.id.sim_number_text);
        subscriber_Id = (TextView) findViewById(R.id.subscriber_id_text);

        service = (TextView) findViewById(R.id.serviceState_info);
        connectionState = (TextView) findViewById(R.id.connectionState_info);
        signalLevel = (TextView) findViewById(R.id.signalLevelInfo);
        dataDirection = (TextView) findViewById(R.id.dataDirection);

        cellularNetworkProtocolText = (TextView) findViewById(R.id.info_telephony_cellular_network_protocol_text);
        simStateText = (TextView) findViewById(R.id.sim_state_text);
        callStateText = (TextView) findViewById(R.id.info_telephony_cellular_callState_text);
        dataStateText = (TextView) findViewById(R.id.info_telephony_dataState_text);
        networkCountryIsoText = (TextView) findViewById(R.id.info_telephony_networkCountryIso_text);
        networkOperatorText = (TextView) findViewById(R.id.info_telephony_networkOperator_text);
        simOperatorText = (TextView) findViewById(R.id.info_telephony_cellular_simOperator_text);
        voiceMailAlphaTagText = (TextView) findViewById(R.id.info_telephony_voiceMailAlphaTag_text);
        voiceMailNumberText = (TextView) findViewById(R.id.info_telephony_voiceMailNumber_text);
        info_telephony_NeighboringCellInfo_text =
                (TextView) findViewById(R.id.info_telephony_NeighboringCellInfo_text);
        dataConnectionState = (TextView) findViewById(R.id.dataConnectionState);
        messageWaitingIndicator = (TextView) findViewById(R.id.messageWaitingIndicator);

        manualSelection = (TextView) findViewById(R.id.manualSelection);
        operatorAlphaLong = (TextView) findViewById(R.id.operatorAlphaLong);
        operatorAlphaShort = (TextView) findViewById(R.id.operatorAlphaShort);
        operatorNumeric = (TextView) findViewById(R.id.operatorNumeric);
        roaming = (TextView) findViewById(R.id.roaming);
        cellInfos = (TextView) findViewById(R.id.info_telephony_cellInfos);
        // Called after every view is bound, because the snapshot and getCellLocation write into
        // many of these fields.
        displayTelephonyInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here stops callbacks from touching the views while the screen is hidden;
        // onResume registers the listener again.
        stopListening();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Live updates begin only once the screen is visible; the values written by the snapshot
        // in onCreate stay until an event replaces them.
        startSignalLevelListener();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, so the listener is removed before the activity is torn
        // down, even if onPause has already removed it.
        stopListening();
        super.onDestroy();
    }

    /**
     * Maps a raw GSM signal value (0 to 31, or 99 when unknown) to a descriptive string: it is
     * turned into a percentage of 31, then tested from the highest bucket down so the first match
     * wins. Above 90 percent is "perfect"; anything at or below LEVEL_0, and 99, returns the
     * "unknown" string.
     */
    private String getSignalLevelString(final int gsmSignalStrength) {
        // Integer division truncates the percentage: 25 gives 2500 / 31 = 80, which is "great",
        // while 28 gives 90, which is not above LEVEL_6 and so is also "great". Raw 99 is forced
        // to 0 so it lands on "unknown" and is not read as about 319 percent.
        final int level = gsmSignalStrength == 99 ? 0 : gsmSignalStrength * 100 / 31;
        String signalLevelString = getString(R.string.unknown);
        if (level > LEVEL_6) {
            signalLevelString = getString(R.string.perfect);
        } else if (level > LEVEL_5) {
            signalLevelString = getString(R.string.great);
        } else if (level > LEVEL_4) {
            signalLevelString = getString(R.string.good);
        } else if (level > LEVEL_3) {
            signalLevelString = getString(R.string.so_so);
        } else if (level > LEVEL_2) {
            signalLevelString = getString(R.string.poor);
        } else if (level > LEVEL_1) {
            signalLevelString = getString(R.string.crap);
        } else if (level > LEVEL_0) {
            signalLevelString = getString(R.string.none);
        }
        return signalLevelString;
    }

    private void stopListening() {
        final TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        if (tm != null) {
            // Passing LISTEN_NONE with the same listener instance cancels every event registered
            // for it in startSignalLevelListener.
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    private void startSignalLevelListener() {
        final TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        if (tm != null) {
            int events;
            // LISTEN_CELL_INFO and the onCellInfoChanged callback exist only from API 17, so older
            // systems get the same mask without that flag.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // The LISTEN_ constants are single-bit flags, so adding distinct ones builds the
                // same mask as OR-ing them; adding one flag twice would corrupt it.
                events = PhoneStateListener.LISTEN_SIGNAL_STRENGTHS +
                        PhoneStateListener.LISTEN_CELL_LOCATION +
                        PhoneStateListener.LISTEN_CALL_FORWARDING_INDICATOR +
                        PhoneStateListener.LISTEN_CALL_STATE + PhoneStateListener.LISTEN_DATA_ACTIVITY +
                        PhoneStateListener.LISTEN_DATA_CONNECTION_STATE +
                        PhoneStateListener.LISTEN_MESSAGE_WAITING_INDICATOR +
                        PhoneStateListener.LISTEN_SERVICE_STATE;
            } else {
                events = PhoneStateListener.LISTEN_SIGNAL_STRENGTHS +
                        PhoneStateListener.LISTEN_CELL_LOCATION +
                        PhoneStateListener.LISTEN_CELL_INFO +
                        PhoneStateListener.LISTEN_CALL_FORWARDING_INDICATOR +
                        PhoneStateListener.LISTEN_CALL_STATE + PhoneStateListener.LISTEN_DATA_ACTIVITY +
                        PhoneStateListener.LISTEN_DATA_CONNECTION_STATE +
                        PhoneStateListener.LISTEN_MESSAGE_WAITING_INDICATOR +
                        PhoneStateListener.LISTEN_SERVICE_STATE;
            }
            tm.listen(phoneStateListener, events);
        }

    }

    /**
     * Created in a field initializer on the UI thread, so the platform delivers its callbacks on
     * that thread's looper. That is what lets every callback set view text directly.
     */
    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {

        @Override
        public void onCallForwardingIndicatorChanged(final boolean cfi) {
            Utils.setTextWithColor(getApplicationContext(), status, R.color.info,
                    "Forwarding Indicator state changed.");
            // String.valueOf of a boolean always gives "true" or "false", so the null-safe wrapper
            // never changes the value here.
            forwarding_indicator.setText(DomUtils.getNullSafeString(String.valueOf(cfi)));
            super.onCallForwardingIndicatorChanged(cfi);
        }

        @Override
        public void onCallStateChanged(final int state, final String incomingNumber) {
            // This overload passes the incoming number along with the state; displayTelephonyInfo
            // uses the one-argument form, which has no number.
            callStateText.setText(DomUtils.getUnknownWhenNullString(Utils.getCallState(state, incomingNumber)));
            Utils.setTextWithColor(getApplicationContext(), status, R.color.info, "Call state changed.");
            super.onCallStateChanged(state, incomingNumber);
        }

        @Override
        public void onCellLocationChanged(final CellLocation location) {
            Utils.setTextWithColor(getApplicationContext(), status, R.color.info, "Cell location changed.");
            // The location argument is ignored, and the cell is queried again. getCellLocation
            // also rewrites cellIdText and cellLocationText, and its returned text is then written
            // again into cellLocationText.
            cellLocationText.setText(DomUtils.getUnknownWhenNullString(getCellLocation()));
            super.onCellLocationChanged(location);
        }

        @Override
        public void onDataActivity(final int direction) {
            Utils.setTextWithColor(getApplicationContext(), status, R.color.info, "Data direction changed.");
            // The helper's result is passed straight to setText, with no unknown fallback as the
            // other callbacks have.
            dataDirection.setText(NetUtils.getDataDirectionRes(direction));
            super.onDataActivity(direction);
        }

        @Override
        public void onDataConnectionStateChanged(final int state) {
            Utils.setTextWithColor(getApplicationContext(), status, R.color.info, "Data connection changed.");
            connectionState.setText(DomUtils.getUnknownWhenNullString(Utils.getDataState(state)));
            super.onDataConnectionStateChanged(state);
        }

        @Override
        public void onMessageWaitingIndicatorChanged(final boolean mwi) {
            Utils.setTextWithColor(getApplicationContext(), status, R.color.info, "MSG waiting indicator changed.");
            messageWaitingIndicator.setText(DomUtils.getNullSafeString(String.valueOf(mwi)));
            super.onMessageWaitingIndicatorChanged(mwi);
        }

        @Override
        public void onServiceStateChanged(final ServiceState serviceState) {
            Utils.setTextWithColor(getApplicationContext(), status, R.color.info, "Service State changed.");
            String serviceStateString;
            switch (serviceState.getState()) {
                case ServiceState.STATE_EMERGENCY_ONLY:
                    serviceStateString = "EMERGENCY ONLY";
                    break;
                case ServiceState.STATE_IN_SERVICE:
                    serviceStateString = "IN SERVICE";
                    break;
                case ServiceState.STATE_OUT_OF_SERVICE:
                    serviceStateString = "OUT OF SERVICE";
                    break;
                case ServiceState.STATE_POWER_OFF:
                    serviceStateString = "POWER OFF";
                    break;
                default:
                    serviceStateString = getString(R.string.unknown);
                    break;
            }

            // The manual-selection and roaming flags go through a UI helper that sets both the
            // text and a colour from the boolean value.
            UI.setTextAndColorForBooleanValue(getApplicationContext(), manualSelection,
                    serviceState.getIsManualSelection());
            operatorAlphaLong.setText(DomUtils.getUnknownWhenNullString(serviceState.getOperatorAlphaLong()));
            operatorAlphaShort.setText(DomUtils.getUnknownWhenNullString(serviceState.getOperatorAlphaShort()));
            operatorNumeric.setText(DomUtils.getUnknownWhenNullString(serviceState.getOperatorNumeric()));
            UI.setTextAndColorForBooleanValue(getApplicationContext(), roaming, serviceState.getRoaming());
            service.setText(DomUtils.getUnknownWhenNullString(serviceStateString));

            super.onServiceStateChanged(serviceState);
        }

        @Override
        public void onSignalStrengthsChanged(final SignalStrength signalStrength) {
            Utils.setTextWithColor(getApplicationContext(), status, R.color.info, "Signal strength changed.");
            final StringBuilder sb = new StringBuilder("");
            try {
                // GSM output is the raw value followed by its bucket word and the bit error rate,
                // for example "25 great Bit rate(GSM):0". Otherwise both the CDMA and the EVDO
                // readings are appended in one line.
                if (signalStrength.isGsm()) {
                    sb.append(DomUtils.getUnknownWhenNullString(
                            String.valueOf(signalStrength.getGsmSignalStrength() +
                                    " " + getSignalLevelString(signalStrength.getGsmSignalStrength()))));
                    sb.append(" Bit rate(GSM):").append(signalStrength.getGsmBitErrorRate());
                } else {
                    sb.append(" DBm (CDMA)").append(signalStrength.getCdmaDbm()).append(
                            " Ecio(CDMA)")
                            .append(signalStrength.getCdmaEcio());
                    sb.append(" DBm (Evdo)").append(signalStrength.getEvdoDbm()).append(
                            " Ecio(Evdo)")
                            .append(signalStrength.getEvdoEcio()).append(" Snr(Evdo):").append(
                            signalStrength
                                    .getEvdoSnr());
                }
                signalLevel.setText(sb.toString());
            } catch (final NullPointerException e) {
                // A NullPointerException anywhere in building the text, including a null
                // signalStrength, replaces the whole line with the error string rather than
                // showing part of a reading.
                signalLevel.setText(R.string.error);
            }
            super.onSignalStrengthsChanged(signalStrength);
        }

        //api >=17
        @Override
        public void onCellInfoChanged(List<CellInfo> cellInfo) {
            // A null list shows "not found" in the error colour, and an empty list shows a warning
            // in the warning colour; a filled list gets back the plain colour of the other values.
            if (cellInfo != null) {
                final StringBuilder sb = new StringBuilder("");
                if (!cellInfo.isEmpty()) {
                    // Entries are numbered from 1 in list order, and each shows its timestamp and
                    // whether the device is registered on that cell.
                    int counter = 1;
                    for (CellInfo ci : cellInfo) { // api >= 17
                        // This check is repeated for every element. On an older system each
                        // element would add the same "not supported" text with no separator.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            sb.append(counter).append(". ").append(ci.getTimeStamp())
                                    .append(" Registered?: ").append(ci.isRegistered());
                            counter++;
                        } else {
                            sb.append("Not supported by your OS");
                        }
                    }
                    cellInfos.setText(sb.toString());
                    // Copies the text colours from cellLocationText, which undoes any warning or
                    // error colour left by an earlier empty or null list.
                    cellInfos.setTextColor(cellLocationText.getTextColors());
                } else {
                    cellInfos.setText(R.string.warning_list_empty);
                    cellInfos.setTextColor(getResources().getColor(R.color.warning));
                }
            } else {
                cellInfos.setText(R.string.cell_information_not_found);
                cellInfos.setTextColor(getResources().getColor(R.color.error));
            }
            super.onCellInfoChanged(cellInfo);
        }

        @Override
        public void onDataConnectionStateChanged(final int state, final int networkType) {
            // State and network type are shown as raw integers, unlike the mapped text that the
            // single-argument overload writes into connectionState.
            dataConnectionState.setText(String.format("State: %s  networkType: %s", state, networkType));
            Utils.setTextWithColor(getApplicationContext(), status, R.color.info, "Data Connection State Changed.");
            super.onDataConnectionStateChanged(state, networkType);
        }

    };

    private void displayTelephonyInfo() {
        // Fills the one-time snapshot. Each value goes through the unknown-when-null helper, so a
        // null from the manager shows the "unknown" text instead of an empty field.
        callStateText.setText(DomUtils.getUnknownWhenNullString(Utils.getCallState(tm.getCallState())));
        // Called for its effect alone: getCellLocation fills cellIdText and cellLocationText, and
        // its return value is not used here.
        getCellLocation();
        cellularNetworkProtocolText
                .setText(DomUtils.getUnknownWhenNullString(Utils.getPhoneTypeString(tm.getPhoneType())));
        dataStateText.setText(DomUtils.getUnknownWhenNullString(Utils.getDataState(tm.getDataState())));
        device_id.setText(DomUtils.getUnknownWhenNullString(tm.getDeviceId()));
        networkCountryIsoText.setText(DomUtils.getUnknownWhenNullString(tm.getNetworkCountryIso()));
        networkOperatorText.setText(DomUtils.getUnknownWhenNullString(tm.getNetworkOperator()));
        operator.setText(DomUtils.getUnknownWhenNullString(tm.getNetworkOperatorName()));
        phoneNo.setText(DomUtils.getUnknownWhenNullString(tm.getLine1Number()));
        simCountryCode.setText(DomUtils.getUnknownWhenNullString(tm.getSimCountryIso()));
        simOperatorText.setText(DomUtils.getUnknownWhenNullString(tm.getSimOperator()));
        simOperatorName.setText(DomUtils.getUnknownWhenNullString(tm.getSimOperatorName()));
        simSerialNo.setText(DomUtils.getUnknownWhenNullString(tm.getSimSerialNumber()));
        simStateText.setText(DomUtils.getUnknownWhenNullString(Utils.getSimStateAsString(tm.getSimState())));
        softwareVersion.setText(DomUtils.getUnknownWhenNullString(tm.getDeviceSoftwareVersion()));
        subscriber_Id.setText(DomUtils.getUnknownWhenNullString(tm.getSubscriberId()));
        voiceMailAlphaTagText.setText(DomUtils.getUnknownWhenNullString(tm.getVoiceMailAlphaTag()));
        voiceMailNumberText.setText(DomUtils.getUnknownWhenNullString(tm.getVoiceMailNumber()));
        // A null list shows a fixed message. An empty list leaves the builder empty, so the view
        // shows an empty string. Each cell otherwise gets one tab-indented line with its id and
        // RSSI.
        final List<NeighboringCellInfo> cellInfo = tm.getNeighboringCellInfo();
        final StringBuilder neighboringCellText = new StringBuilder("");
        if (cellInfo != null) {
            for (final NeighboringCellInfo info : cellInfo) {
                neighboringCellText.append("\tCellID: ").append(info.getCid()).append(", RSSI: ").
                        append(info.getRssi()).
                        append("\n");
            }
        } else {
            neighboringCellText.append("No neighboring cell information");
        }
        info_telephony_NeighboringCellInfo_text.setText(DomUtils.getNullSafeString(neighboringCellText.toString()));
    }

    // Get the phone's cell tower location
    private String getCellLocation() {
        // Both parts start as "unknown", so any phone type or missing location that is not handled
        // below still leaves readable text in both views.
        String cellId = getString(R.string.unknown);
        String cellLocation = getString(R.string.unknown);
        if (tm != null) {
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                // The cast matches the phone type checked above: a GSM phone is read as a
                // GsmCellLocation and a CDMA phone as a CdmaCellLocation.
                GsmCellLocation loc = (GsmCellLocation) tm.getCellLocation();
                if (loc != null) {
                    cellId = String.valueOf(loc.getCid());//current cell id
                    // The location text starts with a newline, so the area code appears on its own
                    // line under the view's own text.
                    cellLocation = "\nlocation area code: " + loc.getLac();//current location area code
                    // The primary scrambling code is added only from API 9, where getPsc is
                    // available.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
                        cellLocation += "\nPrimary scrambling code:" + loc.getPsc();

                    }
                }

            } else if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                CdmaCellLocation loc = (CdmaCellLocation) tm.getCellLocation();
                if (loc != null) {
                    cellId = "Base station id: " + loc.getBaseStationId();
                    int latitude = loc.getBaseStationLatitude();
                    // Integer.MAX_VALUE is the value this code treats as an unknown coordinate, so
                    // that line is skipped. The same holds for -1 in the network and system id
                    // checks below.
                    if (latitude != Integer.MAX_VALUE)
                        cellLocation = "\nBase station latitude: " + loc.getBaseStationLatitude();
                    int longitude = loc.getBaseStationLongitude();
                    if (longitude != Integer.MAX_VALUE)
                        cellLocation += "\nBase station longitude: " + loc.getBaseStationLongitude();
                    int networkId = loc.getNetworkId();
                    if (networkId != -1)
                        cellId += "\ntool_network Id: " + loc.getNetworkId();
                    int systemId = loc.getSystemId();
                    if (systemId != -1)
                        cellId += "\nsystem Id: " + loc.getSystemId();
                } else {
                    cellId = getString(R.string.unknown);
                }
            } else {
                cellId = getString(R.string.unknown);
            }
        } else {  //when the telephony service is not available
            // With no telephony service, the service-state view reports that, and both cell views
            // keep the "unknown" text set above.
            service.setText(getResources().getText(R.string.telephony_notAvailable));
        }
        cellIdText.setText(DomUtils.getNullSafeString(cellId));
        cellLocationText.setText(DomUtils.getNullSafeString(cellLocation));
        // Returns only the location text and not the cell id. Callers that need the id read it
        // from cellIdText.
        return cellLocation;
    }
}
