/*
 * Maps an Android view resource id to a new property object whose type matches that view's kind:
 * text, meter, control item, scan view, radio button, image, text button or plain base. Callers
 * pass a view id to newPropById and get a fresh instance on every call. Nothing is cached or
 * shared between calls. Any id not listed falls through to a plain PropBase.
 */
package cn.obtezo.viewmodel;

import cn.obtezo.mazdacarassist.R;
import cn.obtezo.sinjetui.data.PropBase;
import cn.obtezo.sinjetui.data.PropControlItem;
import cn.obtezo.sinjetui.data.PropImageView;
import cn.obtezo.sinjetui.data.PropMeterView;
import cn.obtezo.sinjetui.data.PropRadioButton;
import cn.obtezo.sinjetui.data.PropScanCarView;
import cn.obtezo.sinjetui.data.PropTextButton;
import cn.obtezo.sinjetui.data.PropTextView;

public class ViewDefine {
    /**
     * Equals 1 << 16 (0x10000).
     */
    public static final int VIEW_APPS_LIST = 65536;

    /**
     * Never returns null, since every branch, including the default, constructs a new object. Java
     * rejects duplicate case labels, so each id can sit in only one group. To reclassify a view,
     * remove its id from the old group before adding it to the new one.
     */
    public static PropBase newPropById(int id) {
        switch (id) {
            // Meter readouts, diagnostic fields, home status labels, OBD descriptions and version
            // strings all share the text property type.
            case R.id.meter_time:
            case R.id.meter_speed_value:
            case R.id.meter_rotate_value:
            case R.id.meter_gas_value:
            case R.id.meter_temp_value:
            case R.id.meter_voltage_value:
            case R.id.meter_gear:
            case R.id.meter_direction_value:
            case R.id.meter_mileage_value:
            case R.id.meter_limit_speed:
            case R.id.normal_range_value:
            case R.id.system_power_supply_value:
            case R.id.system_cooling_value:
            case R.id.system_air_intake_value:
            case R.id.system_memissions_value:
            case R.id.system_idling_value:
            case R.id.start_point:
            case R.id.set_end_point:
            case R.id.car_obd_type_value:
            case R.id.car_vin_code_value:
            case R.id.car_condiction_knowledge:
            case R.id.car_condiction_subtitle:
            case R.id.car_condiction_title:
            case R.id.home_bt_status_text:
            case R.id.home_music_title:
            case R.id.home_music_artist:
            case R.id.home_gps_status_text:
            case R.id.debug_text:
            case R.id.mcu_version:
            case R.id.err_detected_count:
            case R.id.err_count_value:
            case R.id.current_value:
            case R.id.car_control_hint:
            case R.id.navi_set_day_night_mode_value:
            case R.id.true_navi:
            case R.id.obd_discription_title:
            case R.id.obd_discription_text_english_name:
            case R.id.obd_discription_text_chinese_name:
            case R.id.obd_discription_text_obd_about:
            case R.id.obd_discription_text_text_obd_explain:
            case R.id.app_version:
                return new PropTextView();

            // This is the only id mapped to PropMeterView; every other meter_ id above gets a text
            // property.
            case R.id.meter_speed_meter:
                return new PropMeterView();

            // These are the car actions, such as power, lock, windows and trunk, and each gets a
            // control-item property.
            case R.id.car_power_on:
            case R.id.car_power_off:
            case R.id.car_skylight_open:
            case R.id.car_lock:
            case R.id.car_unlock:
            case R.id.car_window_open:
            case R.id.car_window_close:
            case R.id.car_trunk_open:
                return new PropControlItem();

            case R.id.scan_car_view:
                return new PropScanCarView();

            // These ids get the same PropRadioButton type as the toggle group near the end of the
            // switch.
            case R.id.navi_strategy_congestion:
            case R.id.navi_strategy_cost:
            case R.id.navi_strategy_highspeed:
            case R.id.bt_auto_open:
                return new PropRadioButton();

            // The speaker choices, the home status icons and the result and map icons form three
            // separate groups. All three return PropImageView, so they behave exactly like one
            // group.
            case R.id.speaker_specific_woman:
            case R.id.speaker_specific_man:
            case R.id.speaker_normal_woman:
            case R.id.speaker_normal_man:
            case R.id.speaker_child:
            case R.id.speaker_classic:
                return new PropImageView();

            case R.id.home_gps_status_img:
            case R.id.home_bt_status_img:
                return new PropImageView();

            case R.id.car_condition_img_result:
            case R.id.map_bt_status:
                return new PropImageView();

            // This returns the same type as the default branch, so removing this case would not
            // change the result.
            case R.id.about_back:
                return new PropBase();

            // Per-wheel pressure, temperature and status readings for the lf, lr, rf and rr
            // positions are all text properties.
            case R.id.tpms_lf_tire_pressure:
            case R.id.tpms_lf_temperature:
            case R.id.tpms_lr_tire_pressure:
            case R.id.tpms_lr_temperature:
            case R.id.tpms_rf_tire_pressure:
            case R.id.tpms_rf_temperature:
            case R.id.tpms_rr_tire_pressure:
            case R.id.tpms_rr_temperature:
            case R.id.tpms_lf_status:
            case R.id.tpms_lr_status:
            case R.id.tpms_rf_status:
            case R.id.tpms_rr_status:
                return new PropTextView();
            // The pairing actions, one per wheel plus the enter-pair control, get PropTextButton
            // rather than the text type used for their readings.
            case R.id.tpms_lf_pair:
            case R.id.tpms_rf_pair:
            case R.id.tpms_lr_pair:
            case R.id.tpms_rr_pair:
            case R.id.tpms_enter_pair:
                return new PropTextButton();
            // The on/off settings for voice alerts, navigation, GPS, screen and music use the
            // radio-button type.
            case R.id.tpms_voice_on:
            case R.id.gear_p_unlock_onoff:
            case R.id.gear_d_lock_onoff:
            case R.id.doors_voice_on:
            case R.id.handbrake_voice_on:
            case R.id.voltage_voice_on:
            case R.id.temperature_voice_on:
            case R.id.seatbelt_voice_on:
            case R.id.wake_up_on:
            case R.id.navi_set_3d_navi:
            case R.id.navi_set_traffic_voice:
            case R.id.navi_set_navi_voice:
            case R.id.navi_strategy_avoid_highspeed:
            case R.id.gps_auto_open:
            case R.id.keep_screen_on:
            case R.id.virtual_mute:
            case R.id.voice_lower_music:
            case R.id.voice_pause_music:
                return new PropRadioButton();
            // Any unmatched id, including an invalid one, still yields a usable PropBase instead
            // of failing.
            default:
                return new PropBase();
        }
    }
}
