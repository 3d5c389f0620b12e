/*
 * Abstract base for an SDK adapter that a game calls through the TALTEVEL methods. Login, logout,
 * pay, exit and init setup must be implemented by subclasses, while the optional features and
 * Activity lifecycle hooks only log by default. TALTEVELInit logs and then hands over to onInit.
 * The role-reporting methods merge the non-empty fields of their parameter objects into the static
 * User state, then call an overridable hook, so every subclass sees the same User values whichever
 * report came last.
 */
package com.taltevel.helper;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.taltevel.helper.model.CloseAccountParams;
import com.taltevel.helper.model.CreateRoleParams;
import com.taltevel.helper.model.EnterGameParams;
import com.taltevel.helper.model.InitParams;
import com.taltevel.helper.model.LoginParams;
import com.taltevel.helper.model.PayParams;
import com.taltevel.helper.model.RoleUpdateParams;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.User;

public abstract class BaseInterface {
    public abstract void TALTEVELLogin(Activity activity, LoginParams loginParams, Listener.LoginListener listener);
    public abstract void TALTEVELLogout(Activity activity, String uid, Listener.LogoutListener listener);
    public abstract void TALTEVELPay(Activity activity, PayParams payParams, Listener.PayListener listener);
    public abstract void TALTEVELExit(Activity activity,Listener.ExitListener listener);
    /**
     * Reached through TALTEVELInit, which logs the call first; subclasses do the actual setup
     * here.
     */
    protected abstract void onInit(Activity activity, InitParams initParams, Listener.InitListener listener);
    /**
     * Hooks called after the matching TALTEVEL method has merged its fields into User. They are
     * empty by default, so a subclass can read the updated User fields here.
     */
    protected void enterGame() {
    }
    protected void createRole() {
    }
    protected void updatelevel() {
    }
    /**
     * The optional entry points below only log their arguments by default. A subclass overrides
     * the ones it supports; these defaults never call any listener passed to them.
     */
    public void TALTEVELUserCenter(Activity activity,String params) {
        Logger.d("call userCenter method -> params: " + params);
    }
    public void TALTEVELEnterBBS(Activity activity,String params) {
        Logger.d("call enterBBS method -> params: " + params);
    }
    public boolean TALTEVELJoinQQGroup(Activity activity,String params) {
        Logger.d("call enterJoin method -> params: " + params);
        // The default returns false for every call.
        return false;
    }
    public void TALTEVELGameLevel(Activity activity,String params) {
        Logger.d("call GameLevel method -> params: " + params);
    }
    public void TALTEVELUpdateGame(Activity activity,Listener.updateGameListener gLisnter) {
        Logger.d("call TALTEVELUpdateGame method: ");
    }
    public void TALTEVELCheckPhone(Activity activity,String phone, Listener.checkPhoneListener gLisnter) {
        Logger.d("call TALTEVELCheckPhone method: ");
    }
    public void TALTEVELBindPhone(Activity activity,String phone, String code, Listener.bindPhoneListener gLisnter) {
        Logger.d("call TALTEVELBindPhone method: ");
    }
    public void TALTEVELValiCodePhone(Activity activity,String phone, Listener.valiCodePhoneListener gLisnter) {
        Logger.d("call TALTEVELBindPhone method: ");
    }
    public void TALTEVELCloseAccount(Activity activity,CloseAccountParams closeAccountParams, Listener.CloseAccountListener closeLisnter) {
        Logger.d("call TALTEVELCloseAccount method -> params: " + closeAccountParams);
    }
    public void TALTEVELHideBar(Activity activity) {
        Logger.d("call TALTEVELShowBar method -> params: " + activity);
    }
    public void TALTEVELSobot(Activity activity) {
        Logger.d("call TALTEVELSobot method -> params: " + activity);
    }
    /**
     * These defaults do nothing, not even log, and never invoke the listener.
     */
    public void TALTEVELHasNotchInScreen(Activity activity,Listener.HasNotchInScreenListener hasNotch) {}
    public void TALTEVELGetDevicedId(Activity activity,Listener.HasGetDiveced hasGetId) {}
    public void TALTEVELGetDevicedModel(Activity activity,Listener.HasGetDivecedModel HasGetDivecedModel) {}
    public void TALTEVELGetShareImage(Activity activity,String shareType,Listener.ShareImgeListener shareImgeListener) {}
    public void TALTEVELGetUrl(Activity activity,String url) {}
    /**
     * Each hook mirrors the Activity callback of the same name; the defaults only log.
     */
    public void onCreate(Activity activity){
        Logger.d("Execute onCreate method. activity="+activity);
    }
    public void onRestart(Activity activity){
        Logger.d("Execute onRestart method. activity="+activity);
    }
    public void onStart(Activity activity){
        Logger.d("Execute onStart method. activity="+activity);
    }
    public void onResume(Activity activity){
        Logger.d("Execute onResume method. activity="+activity);
    }
    public void onPause(Activity activity){
        Logger.d("Execute onPause method. activity="+activity);
    }
    public void onStop(Activity activity){
        Logger.d("Execute onStop method. activity="+activity);
    }
    public void onNewIntent(Intent intent){
        Logger.d("Execute onNewIntent method. intent="+intent);
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        Logger.d("Execute onActivityResult method. requestCode="+requestCode+", resultCode="+resultCode+", data="+data);
    }
    public void onRequestPermissionsResult(int requestCode, String [] permissions, int [] grantResults){
        // Arrays are concatenated directly, so the log shows their type and identity hash rather
        // than their contents.
        Logger.d("Execute onRequestPermissionsResult method. requestCode="+requestCode+", permissions="+permissions+", grantResults="+grantResults);
    }
    public void onDestroy(Activity activity){
        Logger.d("Execute onDestroy method. activity="+activity);
    }
    /**
     * Final, so every init goes through this log line before onInit. initParams must not be null,
     * because its toString is called first.
     */
    public final void TALTEVELInit(Activity activity, InitParams initParams, Listener.InitListener listener){
        Logger.d("call init method -> params: "+initParams.toString()+",  listener: "+listener);
        this.onInit(activity, initParams, listener);
    }
    /**
     * Copies each non-empty field into the static User state, then calls createRole(). An empty
     * string or a zero creation time leaves the earlier User value in place; for example, an empty
     * server name keeps whatever name an earlier enterGame stored. The role career is stored as
     * User.roleProfession here. createRoleParams must be non-null, since toString is called while
     * logging.
     */
    public void TALTEVELCreateRole(CreateRoleParams createRoleParams){
        Logger.d("call createRole method -> params: "+createRoleParams.toString());
        if(!TextUtils.isEmpty(createRoleParams.getUserId())){
            User.userId=createRoleParams.getUserId();
        }
        if(!TextUtils.isEmpty(createRoleParams.getChannelUserId())){
            User.channelUserId=createRoleParams.getChannelUserId();
        }
        if(!TextUtils.isEmpty(createRoleParams.getServerId())){
            User.serverId=createRoleParams.getServerId();
        }
        if(!TextUtils.isEmpty(createRoleParams.getServerName())){
            User.serverName=createRoleParams.getServerName();
        }
        if(!TextUtils.isEmpty(createRoleParams.getRoleId())){
            User.roleId=createRoleParams.getRoleId();
        }
        if(!TextUtils.isEmpty(createRoleParams.getRoleName())){
        	User.roleName=createRoleParams.getRoleName();
            
        }
        if(createRoleParams.getCreateRoleTime()!=0){
            User.createRoleTime=createRoleParams.getCreateRoleTime();

        }
        if(!TextUtils.isEmpty(createRoleParams.getRoleCareer())){
            User.roleProfession=createRoleParams.getRoleCareer();

        }
        this.createRole();
    }
    /**
     * Same merge rule as TALTEVELCreateRole over a wider set of fields, ending with a call to
     * enterGame(). Here the career goes to User.roleCareer. A null argument still logs as "null"
     * but then fails on the first getter.
     */
    public void TALTEVELEnterGame(EnterGameParams enterGameParams){
        Logger.d("call enterGame method -> params: "+enterGameParams);
        if(!TextUtils.isEmpty(enterGameParams.getUserId())){
        	User.userId=enterGameParams.getUserId();
            
        }
        if(!TextUtils.isEmpty(enterGameParams.getChannelUserId())){
        	User.channelUserId=enterGameParams.getChannelUserId();
           
        }
        if(!TextUtils.isEmpty(enterGameParams.getServerId())){
        	User.serverId=enterGameParams.getServerId();
           
        }
        if(!TextUtils.isEmpty(enterGameParams.getServerName())){
        	User.serverName =enterGameParams.getServerName();
          
        }
        if(!TextUtils.isEmpty(enterGameParams.getRoleId())){
        	User.roleId=enterGameParams.getRoleId();
           
        }
        if(!TextUtils.isEmpty(enterGameParams.getRoleName())){
        	User.roleName=enterGameParams.getRoleName();
           
        }
        // A level of 0 counts as unset: if User.roleLevel is 5 and this call passes 0, it stays 5.
        // The VIP level follows the same rule.
        if(enterGameParams.getRoleLevel()!=0){
        	User.roleLevel=enterGameParams.getRoleLevel();
           
        }
        if(enterGameParams.getVipLevel()!=0){
        	User.roleVip=enterGameParams.getVipLevel();
         
        }
        if(!TextUtils.isEmpty(enterGameParams.getRoleUnion())){
        	User.roleUnion=enterGameParams.getRoleUnion();
            
        }
        if(!TextUtils.isEmpty(enterGameParams.getRoleBalance())){
        	User.roleBalance=enterGameParams.getRoleBalance();
          
        }
        if(!TextUtils.isEmpty(enterGameParams.getRoleCareer())){
        	User.roleCareer=enterGameParams.getRoleCareer();
           
        }
        if(!TextUtils.isEmpty(enterGameParams.getRoleGender())){
        	User.roleGender=enterGameParams.getRoleGender();
          
        }
        if(!TextUtils.isEmpty(enterGameParams.getRoleFaction())){
        	User.roleFaction=enterGameParams.getRoleFaction();
          
        }
        if(enterGameParams.getCreateRoleTime()!=0){
        	User.createRoleTime=enterGameParams.getCreateRoleTime();
           
        }
        this.enterGame();
    }
    /**
     * Final, so the merge into User cannot be overridden, and subclasses react through
     * updatelevel() instead. Only role id, name, level, VIP level, union and balance are merged,
     * with the same rule of skipping empty or zero values.
     */
    public final void TALTEVELUpdateLevel(RoleUpdateParams updateLevel){
        Logger.d("call UpdateLevel -> params: "+updateLevel.toString());
       
        if(!TextUtils.isEmpty(updateLevel.getRoleId())){
        	User.roleId=updateLevel.getRoleId();
           
        }
        if(!TextUtils.isEmpty(updateLevel.getRoleName())){
        	User.roleName=updateLevel.getRoleName();
            
        }
        if(updateLevel.getRoleLevel()!=0){
        	User.roleLevel=updateLevel.getRoleLevel();
           
        }
        if(updateLevel.getVipLevel()!=0){
        	User.roleVip=updateLevel.getVipLevel();
         
        }
        if(!TextUtils.isEmpty(updateLevel.getRoleUnion())){
        	User.roleUnion=updateLevel.getRoleUnion();
           
         }
         if(!TextUtils.isEmpty(updateLevel.getRoleBalance())){
        	 User.roleBalance=updateLevel.getRoleBalance();
		          
		 }
      
		// Called last so the hook sees the merged User values.
		this.updatelevel();
        
   }
}
