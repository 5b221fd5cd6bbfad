/*
 * Builds a backup snapshot of one user's locally stored devices. backupdataOper reads seven tables
 * through BackupDao for the user id given to the constructor and returns a JSON object with two
 * keys. "remark" is a readable summary giving every category with its count, and "data" holds one
 * array per non-empty category, each element copying that row's fields under fixed key names. The
 * categories are outlet and hardware remote devices, cameras, user remote controls, their IR
 * codes, TV providers, channel numbers and custom control buttons.
 */
package cc.miterio.wioi.backup;

import android.content.Context;

import cc.miterio.wioi.backup.dao.BackupDao;
import cc.miterio.wioi.camera.bo.Camera;
import cc.miterio.wioi.ir.bo.DBCustomContrl;
import cc.miterio.wioi.ir.bo.DBIrChannelNo;
import cc.miterio.wioi.ir.bo.DBIrCode;
import cc.miterio.wioi.ir.bo.DBTvProvider;
import cc.miterio.wioi.ir.bo.DBUserRemoteControl;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class BackupManager {
    private Context context;
    private String u_id;
/**
 * The context is handed to a BackupDao on each backupdataOper call, and u_id filters every query.
 */
public BackupManager(Context context,String u_id){
    this.context=context;
    this.u_id=u_id;
}

    /**
     * Returns a new JSONObject on each call; nothing is sent or stored here.
     */
    public JSONObject backupdataOper() {

        // A new BackupDao is made per call. The seven queries below run in sequence, and all
        // results are held in memory before any JSON is built.
        BackupDao backupDao = new BackupDao(context);
        JSONObject json=new JSONObject();

        String remark="";
        boolean flag=false;
        // Any query result may be null; every later use checks for null before calling size.
        List<WifiDevices> wifiDevicesList = backupDao.queryAllWifiDevices(u_id);
        List<Camera> cameraList = backupDao.queryAllCamera(u_id);
        List<DBUserRemoteControl> ir_deviceList = backupDao.queryAllRemoteControl(u_id);
        List<DBIrCode> ir_codeList = backupDao.queryAllDBIrCode(u_id);
        List<DBTvProvider> ir_tv_supList = backupDao.queryTvProvider(u_id);
        List<DBIrChannelNo> ir_channel_noList = backupDao.queryDBIrChannelNo(u_id);
        List<DBCustomContrl> ir_custom_contrlList = backupDao.queryAllIrDefinedByControl(u_id);

        // Each category appends a segment of its label, its count in parentheses and two spaces,
        // in this fixed order, and sets flag if it has rows; a null list counts as zero. For two
        // outlet devices and nothing else, the first segment ends "(2)" and the six others end
        // "(0)".
        if (wifiDevicesList != null && wifiDevicesList.size() > 0) {
            flag=true;
            remark += "插座、云遥控（硬件）设备(" + wifiDevicesList.size() + ")  ";
        }else{
            remark += "插座、云遥控（硬件）设备(0)  ";
        }
        if (cameraList != null && cameraList.size() > 0) {
            flag=true;
            remark += "摄像头(" + cameraList.size() + ")  ";
        }else{
            remark += "摄像头(0)  ";
        }
        if (ir_deviceList != null && ir_deviceList.size() > 0) {
            flag=true;
            remark += "用户遥控器(" + ir_deviceList.size() + ")  ";
        }else{
            remark += "用户遥控器(0)  ";
        }
        if (ir_codeList != null && ir_codeList.size() > 0) {
            flag=true;
            remark += "遥控器对应的红外码(" + ir_codeList.size() + ")  ";
        }else{
            remark += "遥控器对应的红外码(0)  ";
        }
        if (ir_tv_supList != null && ir_tv_supList.size() > 0) {
            flag=true;
            remark += "供应商(" + ir_tv_supList.size() + ")  ";
        }else{
            remark += "供应商(0)  ";
        }
        if (ir_channel_noList != null && ir_channel_noList.size() > 0) {
            flag=true;
            remark += "遥控器对应的频道(" + ir_channel_noList.size() + ")  ";
        }else{
            remark += "遥控器对应的频道(0)  ";
        }
        if (ir_custom_contrlList != null && ir_custom_contrlList.size() > 0) {
            flag=true;
            remark += "自定义遥控器对应的按键(" + ir_custom_contrlList.size() + ")  ";
        }else{
            remark += "自定义遥控器对应的按键(0)  ";
        }
        // When all seven lists are null or empty, the remark becomes the empty string instead of
        // seven zero counts, so an empty backup has an empty remark and an empty data object.
        if(!flag){
            remark="";
        }
        // Keys are added only for non-empty lists, so a missing key means zero rows and no
        // category ever appears as an empty array.
        JSONObject jObject = new JSONObject();
        // One object per device, with every field under its getter's name, including the stored
        // local and remote passwords and the server and network settings.
        if (wifiDevicesList != null && wifiDevicesList.size() > 0) {
            JSONArray wifiDevicesArray = new JSONArray();
            // Array order follows the order in which BackupDao returns the rows.
            for (WifiDevices wifiDevices : wifiDevicesList) {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("uid", wifiDevices.getUid());
                jsonObj.put("uNo", wifiDevices.getuNo());
                jsonObj.put("name", wifiDevices.getName());
                jsonObj.put("type", wifiDevices.getType());
                jsonObj.put("model", wifiDevices.getModel());
                jsonObj.put("icon", wifiDevices.getIcon());
                jsonObj.put("versionID", wifiDevices.getVersionID());
                jsonObj.put("hardwVersion", wifiDevices.getHardwVersion());
                jsonObj.put("firmwareVersion", wifiDevices.getFirmwareVersion());
                jsonObj.put("netfirmwareVersion", wifiDevices.getNetfirmwareVersion());
                jsonObj.put("staticServerPort", wifiDevices.getStaticServerPort());
                jsonObj.put("staticServerIP", wifiDevices.getStaticServerIP());
                jsonObj.put("domainServerPort", wifiDevices.getDomainServerPort());
                jsonObj.put("domainName", wifiDevices.getDomainName());
                jsonObj.put("localStaticIP", wifiDevices.getLocalStaticIP());
                jsonObj.put("localGateway", wifiDevices.getLocalGateway());
                jsonObj.put("localNetMask", wifiDevices.getLocalNetMask());
                jsonObj.put("DHCPmode", wifiDevices.getDHCPmode());
                jsonObj.put("discoverMode", wifiDevices.getDiscoverMode());
                jsonObj.put("timeZoneSet", wifiDevices.getTimeZoneSet());
                jsonObj.put("timeZone", wifiDevices.getTimeZone());
                jsonObj.put("localPassword", wifiDevices.getLocalPassword());
                jsonObj.put("remotePassword", wifiDevices.getRemotePassword());
                jsonObj.put("udpIp", wifiDevices.getUdpIp());
                jsonObj.put("udpPort", wifiDevices.getUdpPort());
                jsonObj.put("time", wifiDevices.getTime());
                jsonObj.put("status", wifiDevices.getStatus());
                jsonObj.put("newFlag", wifiDevices.getNewFlag());
                jsonObj.put("countdownType", wifiDevices.getCountdownType());
                jsonObj.put("command", wifiDevices.getCommand());
                jsonObj.put("second", wifiDevices.getSecond());
                jsonObj.put("lightStatus", wifiDevices.getLightStatus());
                jsonObj.put("apStatus", wifiDevices.getApStatus());
                wifiDevicesArray.add(jsonObj);
            }
            // The key is "WifiDevices" with capitals, unlike the lower-case keys of the other
            // categories.
            jObject.put("WifiDevices", wifiDevicesArray);
        }
        // Cameras keep only name, did, user and pwd.
        if (cameraList != null && cameraList.size() > 0) {
            JSONArray cameraArray = new JSONArray();
            for (Camera camera : cameraList) {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("name", camera.getName());
                jsonObj.put("did", camera.getDid());
                jsonObj.put("user", camera.getUser());
                jsonObj.put("pwd", camera.getPwd());
                cameraArray.add(jsonObj);
            }
            jObject.put("camera", cameraArray);

        }
        // Remote controls are read straight from public fields rather than getters, and keep their
        // own id.
        if (ir_deviceList != null && ir_deviceList.size() > 0) {
            JSONArray ir_deviceArray = new JSONArray();
            for (DBUserRemoteControl dbUserRemoteControl : ir_deviceList) {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("id", dbUserRemoteControl.id);
                jsonObj.put("b_id", dbUserRemoteControl.b_id);
                jsonObj.put("b_name", dbUserRemoteControl.b_name);
                jsonObj.put("e_id", dbUserRemoteControl.e_id);
                jsonObj.put("name", dbUserRemoteControl.name);
                jsonObj.put("t_id", dbUserRemoteControl.t_id);
                jsonObj.put("t_name", dbUserRemoteControl.t_name);
                jsonObj.put("type", dbUserRemoteControl.type);
                jsonObj.put("isVibrator", dbUserRemoteControl.isVibrator);
                ir_deviceArray.add(jsonObj);
            }
            jObject.put("ir_device", ir_deviceArray);
        }
        if (ir_codeList != null && ir_codeList.size() > 0) {
            JSONArray ir_codeArray = new JSONArray();
            for (DBIrCode dbIrCode : ir_codeList) {
                JSONObject jsonObj = new JSONObject();
                // The code's ir_remote_id is written under the key ir_device_id, the same key name
                // the provider, channel and custom-button arrays use.
                jsonObj.put("ir_device_id", dbIrCode.ir_remote_id);
                jsonObj.put("ir_no", dbIrCode.ir_no);
                jsonObj.put("ir_value", dbIrCode.ir_value);
                jsonObj.put("isDefine", dbIrCode.isDefine);
                ir_codeArray.add(jsonObj);
            }
            jObject.put("ir_code", ir_codeArray);
        }
        // Provider rows carry both the area and the supplier ids and names.
        if (ir_tv_supList != null && ir_tv_supList.size() > 0) {
            JSONArray ir_tv_supArray = new JSONArray();
            for (DBTvProvider dbTvProvider : ir_tv_supList) {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("ir_device_id", dbTvProvider.ir_device_id);
                jsonObj.put("area_id", dbTvProvider.area_id);
                jsonObj.put("area_name", dbTvProvider.area_name);
                jsonObj.put("sup_id", dbTvProvider.sup_id);
                jsonObj.put("sup_name", dbTvProvider.sup_name);
                ir_tv_supArray.add(jsonObj);
            }
            jObject.put("ir_tv_sup", ir_tv_supArray);
        }
        // Channel rows include the ordering value seq_no and the is_love, is_shortcut and pitch_on
        // values as stored.
        if (ir_channel_noList != null && ir_channel_noList.size() > 0) {
            JSONArray ir_channel_noArray = new JSONArray();
            for (DBIrChannelNo dbIrChannelNo : ir_channel_noList) {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("ir_device_id", dbIrChannelNo.ir_device_id);
                jsonObj.put("channel_id", dbIrChannelNo.channel_id);
                jsonObj.put("channel_no", dbIrChannelNo.channel_no);
                jsonObj.put("channel_name", dbIrChannelNo.channel_name);
                jsonObj.put("channel_img_src", dbIrChannelNo.channel_img_src);
                jsonObj.put("seq_no", dbIrChannelNo.seq_no);
                jsonObj.put("is_love", dbIrChannelNo.is_love);
                jsonObj.put("is_shortcut", dbIrChannelNo.is_shortcut);
                jsonObj.put("pitch_on", dbIrChannelNo.pitch_on);
                ir_channel_noArray.add(jsonObj);
            }
            jObject.put("ir_channel_no", ir_channel_noArray);
        }
        if (ir_custom_contrlList != null && ir_custom_contrlList.size() > 0) {
            JSONArray ir_custom_contrlArray = new JSONArray();
            // Custom buttons are read through getters: device id, name and remote.
            for (DBCustomContrl dbCustomContrl : ir_custom_contrlList) {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("ir_device_id", dbCustomContrl.getIr_device_id());
                jsonObj.put("name", dbCustomContrl.getName());
                jsonObj.put("remote", dbCustomContrl.getRemote());
                ir_custom_contrlArray.add(jsonObj);
            }
            // The array key spells control in full, although the list and variable names use
            // contrl.
            jObject.put("ir_custom_control", ir_custom_contrlArray);
        }

        // The returned object always has both keys, and data is present even when it is empty.
        json.put("remark",remark);
        json.put("data",jObject);

        return json;

    }
}
