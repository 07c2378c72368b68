/*
 * Wraps the inherited request methods of ApiClient in one named method per remote operation,
 * covering vehicles, groups, monitoring, messages, fences, users, logging and a few lookups. Each
 * method passes four things to requestGet: an operation string of the form "module.method", a
 * request model, a newly created response model and the caller's listener. downFile is the
 * exception: it uses requestDownFile and sends no operation string. Callers reach the shared
 * instance through getSession, which creates it on first use. Methods that accept trailing keys
 * pass them straight to the five-argument requestGet overload, and the rest use the four-argument
 * form.
 */
package com.work.api.open;

import com.http.network.listener.OnResultDataListener;
import com.work.api.open.model.ActivityLogReq;
import com.work.api.open.model.AdLogReq;
import com.work.api.open.model.AddFeedbackReq;
import com.work.api.open.model.AddFenceReq;
import com.work.api.open.model.AddPersonalReq;
import com.work.api.open.model.AddPersonalResp;
import com.work.api.open.model.AddVehicleReq;
import com.work.api.open.model.AliPhoneResp;
import com.work.api.open.model.AppLoginReq;
import com.work.api.open.model.AppLoginResp;
import com.work.api.open.model.BaseReq;
import com.work.api.open.model.BaseResp;
import com.work.api.open.model.ComputeDistanceReq;
import com.work.api.open.model.ComputeDistanceResp;
import com.work.api.open.model.CountMsgReq;
import com.work.api.open.model.CountMsgResp;
import com.work.api.open.model.DownFileReq;
import com.work.api.open.model.DownFileResp;
import com.work.api.open.model.ForgetPasswordReq;
import com.work.api.open.model.GenericTypesListReq;
import com.work.api.open.model.GenericTypesListResp;
import com.work.api.open.model.GetAddressesReq;
import com.work.api.open.model.GetAddressesResp;
import com.work.api.open.model.GetAllLngLatsGroupResp;
import com.work.api.open.model.GetAllLngLatsReq;
import com.work.api.open.model.GetAllLngLatsResp;
import com.work.api.open.model.GetFenceFromIdReq;
import com.work.api.open.model.GetFenceFromIdResp;
import com.work.api.open.model.GetImageConfigResp;
import com.work.api.open.model.GetLatestAppReq;
import com.work.api.open.model.GetLatestAppResp;
import com.work.api.open.model.GetMapKeyReq;
import com.work.api.open.model.GetMapKeyResp;
import com.work.api.open.model.GetMessageFromIdReq;
import com.work.api.open.model.GetMessageFromIdResp;
import com.work.api.open.model.GetMockAllLngLatsReq;
import com.work.api.open.model.GetMockAllLngLatsResp;
import com.work.api.open.model.GetNowTimestampResp;
import com.work.api.open.model.GetPushKeyResp;
import com.work.api.open.model.GetRangeLngLatsReq;
import com.work.api.open.model.GetRangeLngLatsResp;
import com.work.api.open.model.GetSalePhoneReq;
import com.work.api.open.model.GetSalePhoneResp;
import com.work.api.open.model.GetShareTokenReq;
import com.work.api.open.model.GetShareTokenResp;
import com.work.api.open.model.GetSmsCodeReq;
import com.work.api.open.model.GetSmsCodeResp;
import com.work.api.open.model.GetTravelTrackReq;
import com.work.api.open.model.GetVehicleFromIdReq;
import com.work.api.open.model.GetVehicleFromIdResp;
import com.work.api.open.model.InputTipsReq;
import com.work.api.open.model.InputTipsResp;
import com.work.api.open.model.ListCountryReq;
import com.work.api.open.model.ListCountryResp;
import com.work.api.open.model.ListFenceReq;
import com.work.api.open.model.ListFenceResp;
import com.work.api.open.model.ListFenceVehicleReq;
import com.work.api.open.model.ListFenceVehicleResp;
import com.work.api.open.model.ListGroupReq;
import com.work.api.open.model.ListGroupResp;
import com.work.api.open.model.ListMessageReq;
import com.work.api.open.model.ListMessageResp;
import com.work.api.open.model.ListStopReq;
import com.work.api.open.model.ListStopResp;
import com.work.api.open.model.ListVehicleInFenceReq;
import com.work.api.open.model.ListVehicleInFenceResp;
import com.work.api.open.model.ListVehicleReq;
import com.work.api.open.model.ListVehicleResp;
import com.work.api.open.model.ReadMessageReq;
import com.work.api.open.model.RegAndLoginReq;
import com.work.api.open.model.RemoveFenceReq;
import com.work.api.open.model.RemoveMessageReq;
import com.work.api.open.model.RemoveVehiclesReq;
import com.work.api.open.model.SetOilStatusReq;
import com.work.api.open.model.SoundRecordingReq;
import com.work.api.open.model.SoundRecordingResp;
import com.work.api.open.model.UpdateTokenResp;
import com.work.api.open.model.UpdateVehiclesReq;
import com.work.api.open.model.VehicleMapGroupReq;

public class Solriria extends ApiClient{

    /**
     * Holds the one instance that getSession hands out. It stays null until the first getSession
     * call and is never reassigned after that.
     */
    private static Solriria Instance;
    public static Solriria getSession(){
        // The first call builds the client and every later call returns that same object, so any
        // state inherited from ApiClient is shared by all callers of this class.
        if(Instance == null){
            Instance = new Solriria();
        }
        return Instance;
    }



    /*********************************************************/
    /* 车辆
    /*********************************************************/

    /**
     * 车辆列表
     * @param requestBaseModel
     * @param onResultDataListener
     */
    public void listVehicle(ListVehicleReq requestBaseModel,OnResultDataListener onResultDataListener){
        // The caller's request model is forwarded unchanged. A new ListVehicleResp is created on
        // each call, so two overlapping requests never share a response object; every method below
        // follows the same rule.
        requestGet("vehicle.listVehicle",requestBaseModel,new ListVehicleResp(),onResultDataListener);
    }

    /**
     * 车辆停留
     * @param requestBaseModel
     * @param onResultDataListener
     */
    public void listStop(ListStopReq requestBaseModel,OnResultDataListener onResultDataListener){
        // Stop records use their own module prefix, "stop", not the "vehicle" prefix used by the
        // surrounding vehicle calls.
        requestGet("stop.listStop",requestBaseModel,new ListStopResp(),onResultDataListener);
    }

    /**
     * 车辆分组添加
     * @param requestBaseModel
     * @param onResultDataListener
     */
    public void vehicleGroupAdd(VehicleMapGroupReq requestBaseModel,OnResultDataListener onResultDataListener){
        // The four group calls starting here all take a VehicleMapGroupReq and all pass a plain
        // BaseResp. The same model type therefore carries add, update, remove and bind requests,
        // and only the operation string tells them apart.
        requestGet("vehicleGroup.add",requestBaseModel,new BaseResp(),onResultDataListener);
    }

    /**
     * 车辆分组修改
     * @param requestBaseModel
     * @param onResultDataListener
     */
    public void vehicleGroupUpdate(VehicleMapGroupReq requestBaseModel,OnResultDataListener onResultDataListener){
        // This call is identical to the add call except for the operation string
        // "vehicleGroup.update".
        requestGet("vehicleGroup.update",requestBaseModel,new BaseResp(),onResultDataListener);
    }

    /**
     * 移除车辆分组
     * @param requestBaseModel
     * @param onResultDataListener
     */
    public void vehicleGroupRemove(VehicleMapGroupReq requestBaseModel,OnResultDataListener onResultDataListener){
        // This call is identical to the add and update calls except for the operation string
        // "vehicleGroup.remove".
        requestGet("vehicleGroup.remove",requestBaseModel,new BaseResp(),onResultDataListener);
    }

    /**
     * 绑定车辆到分组
     * @param requestBaseModel
     * @param onResultDataListener
     */
    public void vehicleGroupBind(VehicleMapGroupReq requestBaseModel,OnResultDataListener onResultDataListener){
        // The method name and the operation differ: the operation sent is
        // "vehicleGroup.vehicleBindGroup", the vehicleBindGroup method inside the vehicleGroup
        // module.
        requestGet("vehicleGroup.vehicleBindGroup",requestBaseModel,new BaseResp(),onResultDataListener);
    }


    /**
     * 车辆组
     * @param requestBaseModel
     * @param onResultDataListener
     */
    public void getAllLngLatsGroup(GetAllLngLatsReq requestBaseModel,OnResultDataListener onResultDataListener){
        // The response model here is the grouped GetAllLngLatsGroupResp. getAllLngLats further
        // down uses the same monitor module but takes a plain BaseReq and passes
        // GetAllLngLatsResp.
        requestGet("monitor.getAllLngLatsGroup",requestBaseModel,new GetAllLngLatsGroupResp(),onResultDataListener);
    }

    /**
     * 测试数据
     * @param requestBaseModel
     * @param onResultDataListener
     */
    public void getMockAllLngLatsGroup(GetMockAllLngLatsReq requestBaseModel,OnResultDataListener onResultDataListener){
        // The method part of the operation, "getAllLngLatsGroup", matches the monitor call above,
        // but the module is "mockData" and the request and response models are their own types.
        requestGet("mockData.getAllLngLatsGroup",requestBaseModel,new GetMockAllLngLatsResp(),onResultDataListener);
    }



    /*********************************************************/
    /* APP
    /*********************************************************/

    /**
     * 检查更新
     * @param requestBaseModel
     * @param onResultDataListener
     */
    public void getLatestApp(GetLatestAppReq requestBaseModel,OnResultDataListener onResultDataListener){
        requestGet("appUpdate.getLatestApp",requestBaseModel,new GetLatestAppResp(),onResultDataListener);
    }

    /**
     * 获取图片配置
     * @param onResultDataListener
     */
    public void getImageConfig(OnResultDataListener onResultDataListener,Object ...keys){
        // The method builds an empty BaseReq itself, so callers supply no request fields. The
        // varargs keys go unchanged to the five-argument requestGet. For example,
        // getImageConfig(listener) forwards an empty array, and getImageConfig(listener, "a", 1)
        // forwards a two-element Object array.
        requestGet("operation.getImageConfig",new BaseReq(),new GetImageConfigResp(),onResultDataListener,keys);
    }


    /**
     * 改善意见
     * @param requestBaseModel
     * @param onResultDataListener
     */
    public void addFeedback(AddFeedbackReq requestBaseModel,OnResultDataListener onResultDataListener){
        // Feedback is sent with the caller's AddFeedbackReq and a plain BaseResp.
        requestGet("feedback.addFeedback",requestBaseModel,new BaseResp(),onResultDataListener);
    }


    /*********************************************************/
    /* 用户
    /*********************************************************/
    /**
     * 找回用户密码
     * @param requestBaseModel
     * @param onResultDataListener
     */
    public void forgetPassword(ForgetPasswordReq requestBaseModel,OnResultDataListener onResultDataListener){
        // forgetPassword and changePassword both take a ForgetPasswordReq and a BaseResp. Only the
        // operation string separates them, so a change to ForgetPasswordReq affects both calls.
        requestGet("user.forgetPassword",requestBaseModel,new BaseResp(),onResultDataListener);
    }


    /**
     * 修改用户密码
     * @param requestBaseModel
     * @param onResultDataListener
     */
    public void changePassword(ForgetPasswordReq requestBaseModel,OnResultDataListener onResultDataListener){
        requestGet("user.changePassword",requestBaseModel,new BaseResp(),onResultDataListener);
    }

    public void getSInfo(OnResultDataListener onResultDataListener){
        // The caller passes only a listener. A new empty BaseReq is sent, and AliPhoneResp is
        // supplied as the response model for "user.getSInfo".
        requestGet("user.getSInfo",new BaseReq(),new AliPhoneResp(),onResultDataListener);
    }

    /**
     * 注册并登录
     * @param requestBaseModel
     * @param onResultDataListener
     */
    public void regAndLogin(RegAndLoginReq requestBaseModel,OnResultDataListener onResultDataListener){
        // regAndLogin and appLogin both supply AppLoginResp as the response model, so one listener
        // path can treat their results as the same type.
        requestGet("user.regAndLogin",requestBaseModel,new AppLoginResp(),onResultDataListener);
    }

    /**
     * 添加车辆
     * @param requestBaseModel
     * @param onResultDataListener
     */
    public void addVehicle(AddVehicleReq requestBaseModel,OnResultDataListener onResultDataListener){
        // addVehicle and updateVehicle share AddVehicleReq and BaseResp. Only the operation string
        // decides whether a vehicle is created or changed.
        requestGet("vehicle.addVehicle",requestBaseModel,new BaseResp(),onResultDataListener);
    }

    /**
     * 车辆详情
     * @param requestBaseModel
     * @param onResultDataListener
     */
    public void getVehicleFromId(GetVehicleFromIdReq requestBaseModel,OnResultDataListener onResultDataListener){
        // The lookup key is whatever the caller has set on GetVehicleFromIdReq; this method adds
        // nothing to the request.
        requestGet("vehicle.getVehicleFromId",requestBaseModel,new GetVehicleFromIdResp(),onResultDataListener);
    }

    /**
     * 修改车辆
     * @param requestBaseModel
     * @param onResultDataListener
     */
    public void updateVehicle(AddVehicleReq requestBaseModel,OnResultDataListener onResultDataListener){
        requestGet("vehicle.updateVehicle",requestBaseModel,new BaseResp(),onResultDataListener);
    }

    /**
     * 删除车辆
     * @param requestBaseModel
     * @param onResultDataListener
     */
    public void removeVehicles(RemoveVehiclesReq requestBaseModel,OnResultDataListener onResultDataListener){
        // removeVehicles and removeVehicle further down send the identical operation
        // "vehicle.removeVehicles" with the same request and response types.
        requestGet("vehicle.removeVehicles",requestBaseModel,new BaseResp(),onResultDataListener);
    }

    /**
     * 获取短信
     * @param requestBaseModel
     * @param onResultDataListener
     */
    public void getSmsCode(GetSmsCodeReq requestBaseModel,OnResultDataListener onResultDataListener){
        // The caller's GetSmsCodeReq goes out as given, with GetSmsCodeResp as the response model.
        requestGet("user.getSmsCode",requestBaseModel,new GetSmsCodeResp(),onResultDataListener);
    }

    public void addPersonal(AddPersonalReq requestBaseModel,OnResultDataListener onResultDataListener){
        // Unlike most user operations here, which pass a plain BaseResp, this call supplies
        // AddPersonalResp as the response model.
        requestGet("user.addPersonal",requestBaseModel,new AddPersonalResp(),onResultDataListener);
    }

    /**
     * 登录
     * @param requestBaseModel
     * @param onResultDataListener
     */
    public void appLogin(AppLoginReq requestBaseModel,OnResultDataListener onResultDataListener){
        requestGet("user.appLogin",requestBaseModel,new AppLoginResp(),onResultDataListener);
    }

    /**
     * 登出
     */
    public void logout(){
        // Logout takes no listener and passes null to requestGet, so the caller has no callback
        // from this method with which to observe the outcome.
        requestGet("user.logout",new BaseReq(),new BaseResp(),null);
    }


    /*********************************************************/
    /* 车辆监控
    /*********************************************************/
    public void getAllLngLats(BaseReq requestBaseModel,OnResultDataListener onResultDataListener){
        // The parameter type is plain BaseReq, not a dedicated request class, so any BaseReq
        // subclass is accepted and forwarded as is.
        requestGet("monitor.getAllLngLats",requestBaseModel,new GetAllLngLatsResp(),onResultDataListener);
    }

    /**
     * 获取某段时间车辆坐标
     * @param requestBaseModel
     * @param onResultDataListener
     */
    public void getRangeLngLats(GetRangeLngLatsReq requestBaseModel,OnResultDataListener onResultDataListener){
        // getTravelTrack further down also supplies GetRangeLngLatsResp, so both operations share
        // one response model type.
        requestGet("monitor.getRangeLngLats",requestBaseModel,new GetRangeLngLatsResp(),onResultDataListener);
    }

    /**
     * 消息列表
     * @param requestBaseModel
     * @param onResultDataListener
     */
    public void listMessage(ListMessageReq requestBaseModel,OnResultDataListener onResultDataListener){
        // The caller's ListMessageReq carries any paging or filter fields; this method only pairs
        // it with ListMessageResp.
        requestGet("message.listMessage",requestBaseModel,new ListMessageResp(),onResultDataListener);
    }

    /**
     * 消息详情
     * @param requestBaseModel
     * @param onResultDataListener
     */
    public void getMessageFromId(GetMessageFromIdReq requestBaseModel,OnResultDataListener onResultDataListener){
        // The message lookup uses GetMessageFromIdReq as given, with GetMessageFromIdResp as the
        // response model.
        requestGet("message.getMessageFromId",requestBaseModel,new GetMessageFromIdResp(),onResultDataListener);
    }

    /**
     * 未读消息数量
     * @param onResultDataListener
     */
    public void countMsg(OnResultDataListener onResultDataListener){
        // The method creates its own empty CountMsgReq, so callers pass only the listener.
        requestGet("message.countMsg",new CountMsgReq(),new CountMsgResp(),onResultDataListener);
    }

    /**
     * 删除消息
     * @param requestBaseModel
     * @param onResultDataListener
     */
    public void removeMessage(RemoveMessageReq requestBaseModel,OnResultDataListener onResultDataListener){
        // The method name is singular, but the operation sent is "message.removeMessages".
        requestGet("message.removeMessages",requestBaseModel,new BaseResp(),onResultDataListener);
    }

    /**
     * 读消息
     * @param requestBaseModel
     * @param onResultDataListener
     */
    public void readMessage(ReadMessageReq requestBaseModel,OnResultDataListener onResultDataListener){
        // readMessage and readMessages further down send the same "message.readMessages" operation
        // with ReadMessageReq and BaseResp. This one uses the four-argument requestGet and
        // forwards no keys.
        requestGet("message.readMessages",requestBaseModel,new BaseResp(),onResultDataListener);
    }

    /**
     * 更新token
     * @param onResultDataListener
     */
    public void updateToken(OnResultDataListener onResultDataListener){
        // An empty BaseReq is sent, and UpdateTokenResp is the response model; the caller passes
        // only the listener.
        requestGet("user.updateToken",new BaseReq(),new UpdateTokenResp(),onResultDataListener);
    }

    /**
     * 分享token
     * @param requestBaseModel
     * @param onResultDataListener
     */
    public void getShareToken(GetShareTokenReq requestBaseModel,OnResultDataListener onResultDataListener){
        // Share tokens are requested under the monitor module, not the user module that handles
        // updateToken.
        requestGet("monitor.getShareToken",requestBaseModel,new GetShareTokenResp(),onResultDataListener);
    }

    /**
     * 设置油电状态
     * @param requestBaseModel
     * @param onResultDataListener
     */
    public void setOilStatus(SetOilStatusReq requestBaseModel,OnResultDataListener onResultDataListener){
        // Oil status changes go through the monitor module with the caller's SetOilStatusReq and a
        // plain BaseResp.
        requestGet("monitor.setOilStatus",requestBaseModel,new BaseResp(),onResultDataListener);
    }

    /*********************************************************/
    /* 围栏
    /*********************************************************/
    /**
     *  围栏列表
     * @param requestBaseModel
     * @param onResultDataListener
     */
    public void listFence(ListFenceReq requestBaseModel,OnResultDataListener onResultDataListener){
        // The fence list uses ListFenceReq and ListFenceResp under the "fence" module.
        requestGet("fence.listFence",requestBaseModel,new ListFenceResp(),onResultDataListener);
    }


    /**
     *  轨迹回播
     * @param requestBaseModel
     * @param onResultDataListener
     */
    public void getTravelTrack(GetTravelTrackReq requestBaseModel,OnResultDataListener onResultDataListener){
        // The operation is in the "scheduling" module, but the response model is
        // GetRangeLngLatsResp, the same one getRangeLngLats uses.
        requestGet("scheduling.getTravelTrack",requestBaseModel,new GetRangeLngLatsResp(),onResultDataListener);
    }



    /**
     *  添加电子围栏
     * @param requestBaseModel
     * @param onResultDataListener
     */
    public void addFence(AddFenceReq requestBaseModel,OnResultDataListener onResultDataListener){
        // addFence and updateFence share AddFenceReq and BaseResp; only the operation string
        // separates creating a fence from changing one.
        requestGet("fence.addFence",requestBaseModel,new BaseResp(),onResultDataListener);
    }


    /**
     * 修改电子围栏
     * @param requestBaseModel
     * @param onResultDataListener
     */
    public void updateFence(AddFenceReq requestBaseModel,OnResultDataListener onResultDataListener){
        requestGet("fence.updateFence",requestBaseModel,new BaseResp(),onResultDataListener);
    }

    /**
     *  电子围栏绑定的车辆列表
     * @param requestBaseModel
     * @param onResultDataListener
     */
    public void listFenceVehicle(ListFenceVehicleReq requestBaseModel,OnResultDataListener onResultDataListener){
        // Fence-to-vehicle bindings live in a separate "fenceVehicle" module. listFenceVehicle and
        // updateVehicles both use it, while plain fence data uses "fence".
        requestGet("fenceVehicle.listFenceVehicle",requestBaseModel,new ListFenceVehicleResp(),onResultDataListener);
    }

    /**
     * 电子围栏内的车辆
     * @param requestBaseModel
     * @param onResultDataListener
     */
    public void listVehicleInFence(ListVehicleInFenceReq requestBaseModel,OnResultDataListener onResultDataListener){
        // Although this call sits with the fence methods, its operation is in the "vehicle"
        // module.
        requestGet("vehicle.listVehicleInFence",requestBaseModel,new ListVehicleInFenceResp(),onResultDataListener);
    }


    /**
     * 电子围栏绑定车辆
     * @param requestBaseModel
     * @param onResultDataListener
     */
    public void updateVehicles(UpdateVehiclesReq requestBaseModel,OnResultDataListener onResultDataListener){
        // Binding vehicles to a fence is sent as "fenceVehicle.updateVehicles", with a plain
        // BaseResp as the response model.
        requestGet("fenceVehicle.updateVehicles",requestBaseModel,new BaseResp(),onResultDataListener);
    }

    /**
     * 电子围栏详情
     * @param requestBaseModel
     * @param onResultDataListener
     */
    public void getFenceFromId(GetFenceFromIdReq requestBaseModel,OnResultDataListener onResultDataListener){
        // Fence details use GetFenceFromIdReq as given, with GetFenceFromIdResp as the response
        // model.
        requestGet("fence.getFenceFromId",requestBaseModel,new GetFenceFromIdResp(),onResultDataListener);
    }


    /**
     * fence.removeFences
     * @param requestBaseModel
     * @param onResultDataListener
     */
    public void removeFence(RemoveFenceReq requestBaseModel,OnResultDataListener onResultDataListener){
        // The operation name is plural, "fence.removeFences", even though the method is named
        // removeFence.
        requestGet("fence.removeFences",requestBaseModel,new BaseResp(),onResultDataListener);
    }

    /**
     * 删除车辆
     * @param requestBaseModel
     * @param onResultDataListener
     */
    public void removeVehicle(RemoveVehiclesReq requestBaseModel,OnResultDataListener onResultDataListener){
        // This call is identical to removeVehicles above: same operation, same RemoveVehiclesReq,
        // same BaseResp.
        requestGet("vehicle.removeVehicles",requestBaseModel,new BaseResp(),onResultDataListener);
    }

    /**
     * 消息已读
     * @param requestBaseModel
     * @param onResultDataListener
     * @param keys
     */
    public void readMessages(ReadMessageReq requestBaseModel,OnResultDataListener onResultDataListener,Object...keys){
        // This call is identical to readMessage except that the trailing keys are forwarded
        // through the five-argument requestGet.
        requestGet("message.readMessages",requestBaseModel,new BaseResp(),onResultDataListener,keys);
    }

    /**
     * downFile
     * @param requestBaseModel
     * @param onResultDataListener
     */
    public void downFile(DownFileReq requestBaseModel,OnResultDataListener onResultDataListener){
        // This is the only method that calls requestDownFile, and it passes no operation string.
        // The target of the download is therefore not chosen here.
        requestDownFile(requestBaseModel,new DownFileResp(),onResultDataListener);
    }

    /**
     * 国家列表
     * @param requestBaseModel
     * @param onResultDataListener
     */
    public void listCountry(ListCountryReq requestBaseModel,OnResultDataListener onResultDataListener){
        // The country list is requested with the caller's ListCountryReq and ListCountryResp.
        requestGet("country.listCountry",requestBaseModel,new ListCountryResp(),onResultDataListener);
    }

    public void getNowTimestamp(OnResultDataListener onResultDataListener,Object...keys){
        // Like getImageConfig, this builds an empty BaseReq itself and forwards the keys
        // unchanged.
        requestGet("operation.getNowTimestamp",new BaseReq(),new GetNowTimestampResp(),onResultDataListener,keys);
    }

    /**
     * 车辆列表分组
     * @param onResultDataListener
     * @param keys
     */
    public void listGroup(OnResultDataListener onResultDataListener,Object...keys){
        // The method creates a new ListGroupReq itself, so callers provide only the listener and
        // optional keys.
        requestGet("group.listGroup",new ListGroupReq(),new ListGroupResp(),onResultDataListener,keys);
    }

    /**
     * 录音文件
     * @param requestBaseModel
     * @param onResultDataListener
     */
    public void soundRecording(SoundRecordingReq requestBaseModel,OnResultDataListener onResultDataListener, Object...keys){
        // The caller's SoundRecordingReq and keys are forwarded together, with SoundRecordingResp
        // as the response model.
        requestGet("monitor.soundRecording",requestBaseModel,new SoundRecordingResp(),onResultDataListener,keys);
    }


    public void activityLog(String activityName,String button){
        // The log request is built here from two plain strings. Neither string is checked, so each
        // is set on the model exactly as passed.
        ActivityLogReq req = new ActivityLogReq();
        req.setActivityName(activityName);
        req.setButton(button);
        // As in logout, the listener is null, so the caller gets no callback from this logging
        // call.
        requestGet("activityLog.add",req,new BaseResp(),null);
    }


    public void genericTypesList(GenericTypesListReq requestBaseModel, OnResultDataListener onResultDataListener,Object... keys){
        // The caller's request and keys go to the five-argument requestGet, with
        // GenericTypesListResp as the response model.
        requestGet("genericTypes.list",requestBaseModel,new GenericTypesListResp(),onResultDataListener,keys);
    }


    /*********************************************************/
    /* 里程
    /*********************************************************/
    public void getAddressesSingle(GetAddressesReq requestBaseModel,OnResultDataListener onResultDataListener){
        // Address lookups use the "oilCost" module, with GetAddressesReq and GetAddressesResp.
        requestGet("oilCost.getAddressesSingle",requestBaseModel,new GetAddressesResp(),onResultDataListener);
    }


    public void computeDistance(ComputeDistanceReq requestBaseModel,OnResultDataListener onResultDataListener){
        // Distance computation sits in the "operation" module, alongside getImageConfig and
        // getNowTimestamp.
        requestGet("operation.computeDistance",requestBaseModel,new ComputeDistanceResp(),onResultDataListener);
    }

    public void getMapKey(GetMapKeyReq requestBaseModel,OnResultDataListener onResultDataListener){
        // Map keys are requested through the monitor module with the caller's GetMapKeyReq.
        requestGet("monitor.getMapKey",requestBaseModel,new GetMapKeyResp(),onResultDataListener);
    }

    public void getSalePhone(GetSalePhoneReq requestBaseModel,OnResultDataListener onResultDataListener){
        // This is the only call here in the "company" module.
        requestGet("company.getSalePhone",requestBaseModel,new GetSalePhoneResp(),onResultDataListener);
    }

    public void inputTips(InputTipsReq requestBaseModel,OnResultDataListener onResultDataListener){
        // Input tips go through the monitor module with InputTipsReq and InputTipsResp.
        requestGet("monitor.inputTips",requestBaseModel,new InputTipsResp(),onResultDataListener);
    }

    /*******************************************************************
     * 广告日志
     *******************************************************************/
    public void adLog(AdLogReq requestBaseModel,OnResultDataListener onResultDataListener){
        // Ad logging takes a listener, unlike activityLog, which passes null.
        requestGet("adLog.add",requestBaseModel,new BaseResp(),onResultDataListener);
    }

    /*******************************************************************
     * 极光
     *******************************************************************/
    public void getPushKey(OnResultDataListener onResultDataListener){
        // An empty BaseReq is sent, and GetPushKeyResp is the response model; the caller passes
        // only the listener.
        requestGet("jPush.getPushKey",new BaseReq(),new GetPushKeyResp(),onResultDataListener);
    }
}
