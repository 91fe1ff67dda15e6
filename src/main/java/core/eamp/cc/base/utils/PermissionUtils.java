/*
 * Provides runtime permission helpers built around PermissionBuilder, which holds an Activity, a
 * list of PermissionBean entries and an OnResultListener. check() requests only the entries not
 * yet granted. The Activity must then pass its onRequestPermissionsResult arguments to onResult,
 * which reports onSucces, onExplanation or onFail along with the denied beans. Static helpers
 * filter names or beans down to the ungranted ones, request a single permission, ask whether a
 * rationale should be shown, and either request a permission or show an explanation dialog.
 */
package core.eamp.cc.base.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;

public class PermissionUtils {
    /**
     * check() always requests with PERMISSION, and onResult expects only PERMISSION; getCameraPermission uses
     * PERMISSION_CAMERA.
     */
    public static final int PERMISSION_ALL=2;
    public static final int PERMISSION=1;
    public static final int PERMISSION_CAMERA=5;
    public static final int PERMISSION_CONTACT=6;
    public static final int PERMISSION_PHONE=7;
    public static final int PERMISSION_STORAGE=3;
    public static final int PERMISSION_LOCTION=4;

    public static PermissionBuilder getNewBuilder(){
    	return new PermissionBuilder();
    }

	/**
	 * initPermissionBuilder must run before check or onResult, because both read activity and
	 * beans. Set the listener before check, since a check that finds everything granted reports
	 * success at once.
	 */
	public static class PermissionBuilder {

		Activity activity;
		private ArrayList<PermissionBean> beans;
		OnResultListener listener;

		private AlertDialog.Builder onFailDialog;

		/**
		 * Keeps the given list itself rather than a copy, so later edits to it change what check
		 * and onResult see.
		 */
		public PermissionBuilder initPermissionBuilder(ArrayList<PermissionBean> initBeans, Activity initActivity){
			beans = initBeans;
			activity = initActivity;
			return this;
		}

		/**
		 * Only stores the builder for getFailDialog; no method in this class shows it.
		 */
		public PermissionBuilder setFailDialog(AlertDialog.Builder builder){
			onFailDialog = builder;
			if(onFailDialog.getContext() != activity){
			}
			return this;
		}

		public ArrayList<PermissionBean> getPermissionBeans(){
			return beans;
		}

		public AlertDialog.Builder getFailDialog(){
			return onFailDialog;
		}

		public PermissionBean getNewBean(String permissionsString,
										 AlertDialog.Builder dialog){
			return new PermissionBean(permissionsString,dialog);
		}

		public PermissionBuilder check(){

			// Yields the ungranted beans in list order, or an empty array when all are granted.
			PermissionBean[] deined = permissionsCheck(activity, beans);
			if(deined  !=  null  && deined.length > 0){
				String[] permissions = new String[deined.length];
				for (int i = 0; i < deined.length; i++) {
					permissions[i] = deined[i].getPermission();
				}
				// Results arrive later through the Activity's onRequestPermissionsResult, which
				// must call onResult.
				ActivityCompat.requestPermissions(activity, permissions, PERMISSION);
			}else{
				if(listener != null){
					listener.onSucces();
				}
			}
			return this;
		}

		public PermissionBuilder onResult(int requestCode, @NonNull String[] permissions,
				@NonNull int[] grantResults) {

			// A different request code only prints a stack trace; the results are still processed.
			if(requestCode != PERMISSION){
				try {
					throw new Exception(activity.toString() + "口..口 +1s");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			ArrayList<PermissionBean> denieds = new ArrayList<PermissionBean>();
			boolean isCanAuthorize = false;
			// permissions and grantResults are parallel arrays. If both are empty, the loop adds
			// nothing and the listener gets onSucces.
			for (int j = 0; j < permissions.length; j++) {
				if(grantResults[j] != PackageManager.PERMISSION_GRANTED){
					// One denied permission that can still show a rationale turns the whole result
					// into onExplanation. For example, CAMERA denied once plus STORAGE denied with
					// do-not-ask-again reports both beans to onExplanation.
					if(PermissionUtils.isCanAuthorize(activity, permissions[j])){
						isCanAuthorize = true;
					}
					// Every bean with a matching name is added, so a name listed twice appears
					// twice in the denied list. A denied name with no bean is left out of the list
					// but still counts toward isCanAuthorize.
					for (PermissionBean bean : beans) {
						if(permissions[j].equals(bean.getPermission())){
							denieds.add(bean);
						}
					}
				}
			}

			// Without a listener, the results are computed and then discarded.
			if(listener != null){
				if(denieds.size() > 0){
					if(isCanAuthorize){
						listener.onExplanation(denieds);
					}else{
						listener.onFail(denieds);
					}
				}else{
					listener.onSucces();
				}
			}

			return this;
		}

		public PermissionBuilder setOnResultListener(OnResultListener newListener) {
			listener = newListener;
			return this;
		}
		
		
	}

	/**
	 * onFail receives denials where none should show a rationale; onExplanation receives all
	 * denials when at least one should.
	 */
	public static abstract class OnResultListener{
		public abstract void onFail(ArrayList<PermissionBean> deneid);
		public abstract void onExplanation(ArrayList<PermissionBean> deneid);
		public abstract void onSucces();
	}
    
    /**
     * Pairs a permission name with an explanation dialog; this class only stores and returns the
     * dialog.
     */
    public static class PermissionBean{
    	String permission = null;
    	AlertDialog.Builder explanationDialog;
    	
    	public PermissionBean(String permissionString, AlertDialog.Builder dialog) {
    		permission = permissionString;
    		explanationDialog = dialog;
		}

		public AlertDialog.Builder getExplanationDialog() {
			return explanationDialog;
		}

		public String getPermission() {
			return permission;
		}
		
    }

    /**
     * 权限管理
     * @param context  -this
     * @param Permissions String数组
     * @return -未授权的权限,空数组说明权限已经都有
     */
    public static String[] permissionsCheck(Context context,String[] Permissions){
    	// Keeps ungranted names in input order. An input where everything is granted gives an
    	// empty array, never null.
    	ArrayList<String> list=new ArrayList<>();
    	for (String permission : Permissions) {
    		if (ContextCompat.checkSelfPermission(context,permission ) !=  PackageManager.PERMISSION_GRANTED) {
    			list.add(permission);
    		}
		}
    	String[] strings=new String[list.size()];
    	for (int i=0;i<list.size();i++) {
    		strings[i]=list.get(i);
		}
    	return strings;
    }

	/**
	 * 权限管理V2
	 * @param context
	 * @param Permissions
	 * @return 未授权的权限
	 */
	public static PermissionBean[] permissionsCheck(Context context,ArrayList<PermissionBean> Permissions){
		ArrayList<PermissionBean> list=new ArrayList<>();
		for (PermissionBean permission : Permissions) {
			if (ContextCompat.checkSelfPermission(context,permission.getPermission() ) !=  PackageManager.PERMISSION_GRANTED) {
				list.add(permission);
			}
		}
		PermissionBean[] beans=new PermissionBean[list.size()];
		for (int i=0;i<list.size();i++) {
			beans[i]=list.get(i);
		}
		return beans;
	}

    /**
     * 请求权限
     * @param context  -this
     * @param permissions  -权限字符串
     * @param code   -requestCode
     */
    public static void requestPermission(Activity context,String permissions,int code){
        ActivityCompat.requestPermissions(context, new String[] {permissions}, code);
    }
    
    /**
     * 返回布尔值,判断是否应向用户解释权限申请
     * @param context  - activity
     * @param permissions  - 权限名称
     * @return  -true:之前被拒绝过且可再次申请  -false:其他情况(如拒绝并勾选不再提示)
     */
    public static boolean isCanAuthorize(Activity context, String permissions) {
    	// The framework also returns false before the first request, so in that case getPermission
    	// requests directly.
    	return ActivityCompat.shouldShowRequestPermissionRationale(context, permissions);
    }
    
    /**
     * 根据名字获取权限,并且申请
     * @param context
     * @param permission
     * @param permissionCode
     * @param diglog 需要解释时显示的对话框
     * @return 是否已拥有该权限
     */
	public static boolean getPermission(Activity context, String permission, int permissionCode, AlertDialog.Builder diglog) {
		// Returns true only when the permission is already granted; otherwise it returns false at
		// once. When a rationale applies, it shows diglog without requesting, so that dialog must
		// start the request itself. With a null diglog, nothing happens.
		boolean resulHasPermission = false;
		if (ActivityCompat.checkSelfPermission(context, permission)
                != PackageManager.PERMISSION_GRANTED) {
			
			if(PermissionUtils.isCanAuthorize(context, permission)){
				if(diglog != null){
					diglog.show();
				}
			}else{
				PermissionUtils.requestPermission(context, permission, permissionCode);
			}
		} else {
           resulHasPermission = true;
        }

		return resulHasPermission;
	}

    /**
     * 确认相机权限
     * @param context
     * @return
     */
    private static boolean getCameraPermission(final Activity context) {
        // Returns true only when CAMERA is already granted; otherwise returns false while the
        // dialog or request is pending.
        boolean resulHasPermission = false;
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Not cancelable, so the user must choose. Only the positive button requests the
            // permission again, with PERMISSION_CAMERA.
            if(PermissionUtils.isCanAuthorize(context, Manifest.permission.CAMERA)){
                new AlertDialog.Builder(context)
                        .setTitle("授权缺失")
                        .setMessage("相机权限缺失,不能继续操作.")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PermissionUtils.requestPermission(context, Manifest.permission.CAMERA,PermissionUtils.PERMISSION_CAMERA);
                            }
                        }) .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    // The negative button only dismisses the dialog; no request is made.
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }) .setCancelable(false).show();
            }else{
                PermissionUtils.requestPermission(context, Manifest.permission.CAMERA,PermissionUtils.PERMISSION_CAMERA);
            }
        } else {
            resulHasPermission = true;
        }
        return resulHasPermission;
    }

}
