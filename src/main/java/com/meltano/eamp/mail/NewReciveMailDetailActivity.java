/*
 * Shows one mail in detail: its header, sender and recipient chips, an HTML body in a WebView, an
 * attachment strip and the reply, forward, delete and flag actions. onCreate reads the mail map
 * and account credentials from the intent and finishes early if any are missing. It then builds
 * all views before initViewModuleListener creates the MailContentViewModel, because the observers
 * registered there write straight into those views and the attachment adapter. LiveData streams
 * from the ViewModel drive the screen: body text, loading state, flag state, the attachment list
 * and its download progress (kept in progressDownMap), and local image paths pushed into the page.
 * The page calls back through the "stub" JavaScript object to request images. Reply, forward and
 * draft editing hand the mail map and credentials to NewSendMailActivity.
 */
package com.meltano.eamp.mail;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltano.eamp.mail.adapter.FlexMailBeanAdapter;
import com.meltano.eamp.mail.adapter.MailAttachListAdapter;
import com.meltano.eamp.mail.bean.LoadingAttachBean;
import com.meltano.eamp.mail.bean.LoadingContentBean;
import com.meltano.eamp.mail.bean.MailAccountBean;
import com.meltano.eamp.mail.bean.MailResponse;
import com.meltano.eamp.mail.data.Injection;
import com.meltano.eamp.mail.data.local.entity.AttachmentName;
import com.meltano.eamp.mail.data.local.entity.MailReceiver;
import com.meltano.eamp.mail.utils.EmailHtmlContentUtils;
import core.eamp.cc.base.utils.FileUtil;
import com.meltano.eamp.mail.utils.MailUtils;
import com.meltano.eamp.mail.viewmodle.MailContentViewModel;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.gson.Gson;

import core.eamp.cc.base.utils.StorageEngine;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class NewReciveMailDetailActivity extends AppCompatActivity {
    private ImageView receiveMailMark;
    private Button showOtherReceiverView;
    private View attachContainerView;
    private WebView webView;
    private TextView recive_mail_content_state;
    private TextView fileTotalTextView;
    private MailContentViewModel mailContentViewModel;
    private MailReceiver mailReceiver;
    /**
     * Root folder for downloads. Attachments are saved here under their md5 name, and content
     * images under the image id with ':' turned into '_' plus ".jpg". The same path is given to
     * the account bean as its store path.
     */
    private String fileAttach = StorageEngine.getExternalPath() + "attach/";
    private List<AttachmentName> attachmentNameList = new ArrayList<>();
    /**
     * Maps an attachment's md5 name to its download percent while a download runs. Having an entry
     * is what blocks a second click on the same attachment. The entry is removed at 100 percent or
     * when any non-loading code arrives.
     */
    private HashMap<String, Integer> progressDownMap = new HashMap<>();
    private MailAttachListAdapter mailAttachAdapter;
    private String userAddress;
    private String userPassword;
    /**
     * One listener is shared by every clickable view on the screen and branches on the view id.
     */
    private View.OnClickListener onClickAvoidForceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.mail_detil_info_btn) {
                // Toggles the extra recipient section. If it is visible, it is hidden and the
                // button reads "详细信息"; if not, it is shown and the button reads "隐藏".
                boolean isShow = findViewById(R.id.mail_detail_other_recevier).getVisibility()==View.VISIBLE;
                findViewById(R.id.mail_detail_other_recevier).setVisibility(isShow?View.GONE:View.VISIBLE);
                showOtherReceiverView.setText(isShow?"详细信息":"隐藏");
            } else if (id == R.id.iv_mark) {
                mailContentViewModel.flaggedMailByUids();
            } else if (id == R.id.rl_delete) {
                AlertDialog.Builder builder = new AlertDialog.Builder(NewReciveMailDetailActivity.this, R.style.CommDialog);
                builder.setMessage("确定要删除该邮件吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletion runs only after the user confirms. The null negative
                                // listener just closes the dialog.
                                mailContentViewModel.delete();
                                finish();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create()
                        .show();
            } else if (id == R.id.text_right) {
                // Editing a draft closes this screen after opening the editor. Reply and forward
                // keep this screen on the back stack.
                jump2SenderAcitivity("sendDrafterEmail");
                finish();
            } else if (id == R.id.rl_reply) {
                jump2SenderAcitivity("sendReplyEmail");
            } else if (id == R.id.rl_reply_all) {
                jump2SenderAcitivity("sendReplyEmailAll");
            } else if (id == R.id.rl_forwarder) {
                jump2SenderAcitivity("sendForwarderEmail");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_activity_recive_detail);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        myToolbar.setTitle("邮件");
        setSupportActionBar(myToolbar);
        //给左上角图标的左边加上一个返回的图标
        myToolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The mail must arrive as a Serializable HashMap. The generic cast further down is
        // unchecked, so every value is assumed to be a String.
        Serializable mailObject = getIntent().getSerializableExtra("mail");
        userAddress = getIntent().getStringExtra("userAddress");
        userPassword = getIntent().getStringExtra("userPassword");
        // A blank address, a blank password, or a missing or non-map mail shows a toast and ends
        // the activity. The return keeps the init calls from running with a null mailReceiver.
        if (MailUtils.isBlank(userAddress) || MailUtils.isBlank(userPassword) || mailObject == null || !(mailObject instanceof HashMap)) {
            Toast.makeText(this, "未获取到邮件信息！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        HashMap<String, String> mailMap = (HashMap<String, String>) mailObject;
        mailReceiver = new MailReceiver(mailMap);

        // Views come first because the observers in initViewModuleListener use webView, the status
        // text and mailAttachAdapter. initAttachListView must have created the adapter before the
        // attachment observers can fire.
        initBasicView();
        initAttachListView();
        initContentView();
        initViewModuleListener(userAddress, userPassword);
    }

    /**
     * ViewModelProviders.of with the factory hands back the same ViewModel for this activity
     * across configuration changes. Each observer is bound to the activity lifecycle, so it stops
     * receiving updates when the activity is destroyed.
     */
    private void initViewModuleListener(String userAddress, String userPassword) {
        //需要邮箱地址和密码
        MailAccountBean mailAccountBean = new MailAccountBean(userAddress, userPassword);
        mailAccountBean.setStorePath(fileAttach);
        MailContentViewModel.Factory factory = new MailContentViewModel.Factory(mailAccountBean, mailReceiver, Injection.getMailDataRepository());
        mailContentViewModel = ViewModelProviders.of(this, factory).get(MailContentViewModel.class);

        mailContentViewModel.getMailContentLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                Log.i("", "FLAGLV---boyd=" + s);
                // A blank body is ignored, so the status text stays as the loading observer left
                // it. A non-blank body is stored on mailReceiver, so the map built for reply or
                // forward carries it.
                if (!MailUtils.isBlank(s)) {
                    recive_mail_content_state.setVisibility(View.GONE);
                    mailReceiver.setMail_body_text(s);
                    // The raw body is wrapped by EmailHtmlContentUtils before loading, with
                    // "about:blank" as the base URL.
                    webView.loadDataWithBaseURL("about:blank", EmailHtmlContentUtils.getEmailHtmlContent(s), "text/html", "utf-8", null);
                }
            }
        });

        mailContentViewModel.getMailDetailLiveData().observe(this, new Observer<MailReceiver>() {
            @Override
            public void onChanged(@Nullable MailReceiver receiver) {
                if (receiver != null) {
                    // Replaces the local copy with the ViewModel's version. Tapping the flag only
                    // calls flaggedMailByUids; the icon changes only when this stream emits. The
                    // value "1" means flagged and anything else means not flagged.
                    mailReceiver = receiver;
                    receiveMailMark.setImageResource("1".equals(mailReceiver.getIs_mark()) ? R.drawable.email_marked : R.drawable.email_not_marked);
                }
            }
        });

        mailContentViewModel.getIsLoadingContent().observe(this, new Observer<LoadingContentBean>() {
            @Override
            public void onChanged(@Nullable LoadingContentBean loadingBean) {
                Log.d("", "FLAGLV---loadingBean=" + loadingBean.isLoading());
                // While loading, the status reads "正在获取正文...". Once loading ends, success hides
                // it, MAIL_NO_CONTENT shows "无正文", and any other code shows "获取正文失败".
                if (loadingBean.isLoading()) {
                    recive_mail_content_state.setVisibility(View.VISIBLE);
                    recive_mail_content_state.setText("正在获取正文...");
                } else {
                    if (loadingBean.getCode() == MailResponse.MAIL_SUCCESS) {
                        //获取正文成功
                        recive_mail_content_state.setVisibility(View.GONE);
                    } else if (loadingBean.getCode() == MailResponse.MAIL_NO_CONTENT) {
                        //邮件无正文
                        recive_mail_content_state.setVisibility(View.VISIBLE);
                        recive_mail_content_state.setText("无正文");
                    } else {
                        recive_mail_content_state.setVisibility(View.VISIBLE);
                        recive_mail_content_state.setText("获取正文失败");
                    }
                }
            }
        });

        mailContentViewModel.getDownLoadingStateLiveData().observe(this, new Observer<LoadingAttachBean>() {
            @Override
            public void onChanged(@Nullable LoadingAttachBean loadingAttachBean) {
                Log.d("", "FLAGLV---loadingBean=" + loadingAttachBean.getFileName() + "      " + loadingAttachBean.getPorgress());
                // For example, code MAIL_ATTACH_LOADING with progress 40 stores 40 under the md5
                // name. The same code with progress 100 removes the entry and offers to open the
                // file. Any other code removes the entry without a dialog.
                if (MailResponse.MAIL_ATTACH_LOADING == loadingAttachBean.getCode()) {
                    if (loadingAttachBean.getPorgress() == 100) {
                        progressDownMap.remove(loadingAttachBean.getMd5Name());
                        showOpenFileDialog(loadingAttachBean.getMd5Name());
                    } else {
                        progressDownMap.put(loadingAttachBean.getMd5Name(), loadingAttachBean.getPorgress());
                    }
                } else {
                    progressDownMap.remove(loadingAttachBean.getMd5Name());
                }
                // The adapter gets the same map instance on every update and then redraws every
                // row.
                mailAttachAdapter.setProgressMap(progressDownMap);
                mailAttachAdapter.notifyDataSetChanged();
            }
        });

        mailContentViewModel.getMailAttachmentLiveData().observe(this, new Observer<List<AttachmentName>>() {
            @Override
            public void onChanged(@Nullable List<AttachmentName> attachmentNames) {
                // This reference is swapped as well as the adapter's, so the positions used in
                // onAttachItemClick and showOpenFileDialog match what the adapter shows.
                attachmentNameList = attachmentNames;
                mailAttachAdapter.setAttachDataList(attachmentNameList);
                mailAttachAdapter.notifyDataSetChanged();
                double fileTotalSize = 0;
                // A null or empty list hides the attachment header. Otherwise the header shows the
                // count and the summed size.
                if(null!=attachmentNameList && attachmentNameList.size()>0){
                    int fileTotalNum = attachmentNameList.size();
                    for (int i = 0; i < fileTotalNum; i++) {
                        // Sizes are converted to bytes before summing. With three attachments the
                        // header reads "3个文件", two tabs, then getFormatSize of the byte total.
                        fileTotalSize += MailUtils.getAttchSizeWithB(attachmentNameList.get(i).attachment_size);
                    }
                    attachContainerView.setVisibility(View.VISIBLE);
                    // Locale.ENGLISH keeps the number formatting the same whatever the device
                    // locale is.
                    String fileTotal = String.format(Locale.ENGLISH,"%1$s个文件\t\t%2$s", fileTotalNum,MailUtils.getFormatSize(fileTotalSize));
                    fileTotalTextView.setText(fileTotal);
                }else{
                    attachContainerView.setVisibility(View.GONE);
                }

            }
        });

        mailContentViewModel.getMailContentImageLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String des) {
                HashMap<String,String> map = new HashMap<>();
                map.put("URLKey", des);
                map.put("LocalPathKey", "file://" + fileAttach + des.replace(":", "_") + ".jpg");
                Gson gson = new Gson();
                String ss = gson.toJson(map);
                webView.loadUrl("javascript:replaceImageSrc(" + ss + ")");
            }
        });
    }

    private void initBasicView() {
        TextView reciveMailTitle = findViewById(R.id.send_mail_title);
        TextView reciveMailTime = findViewById(R.id.send_mail_time);
        receiveMailMark = (ImageView) findViewById(R.id.iv_mark);
        receiveMailMark.setOnClickListener(onClickAvoidForceListener);

        showOtherReceiverView = (Button) findViewById(R.id.mail_detil_info_btn);
        showOtherReceiverView.setOnClickListener(onClickAvoidForceListener);

        View bottomOperateView = findViewById(R.id.bottom_view);
        findViewById(R.id.rl_delete).setOnClickListener(onClickAvoidForceListener);
        findViewById(R.id.rl_reply).setOnClickListener(onClickAvoidForceListener);
        findViewById(R.id.rl_reply_all).setOnClickListener(onClickAvoidForceListener);
        findViewById(R.id.rl_forwarder).setOnClickListener(onClickAvoidForceListener);
        TextView eidtAgainView = (TextView)findViewById(R.id.text_right);
        eidtAgainView.setOnClickListener(onClickAvoidForceListener);

        // A folder type of "草稿箱" marks a draft. Drafts hide the bottom reply, delete and forward
        // bar and show the edit-again text; all other mails show the reverse.
        boolean isDrafterEmail = "草稿箱".equals(mailReceiver.getFolder_type());
        bottomOperateView.setVisibility(isDrafterEmail?View.GONE:View.VISIBLE);
        eidtAgainView.setVisibility(isDrafterEmail?View.VISIBLE:View.GONE);

        RecyclerView reciverAddressLayout = (RecyclerView) findViewById(R.id.sender_mailinputflowlayout);
        RecyclerView copyToAddressLayout = (RecyclerView) findViewById(R.id.receiver_mailinputflowlayout);


        // Each RecyclerView gets its own FlexboxLayoutManager because a layout manager can be
        // attached to only one RecyclerView. Rows wrap so that address chips flow left to right
        // onto new lines.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        layoutManager.setAlignItems(AlignItems.FLEX_START);
        reciverAddressLayout.setLayoutManager(layoutManager);
        final FlexMailBeanAdapter recvAdapter = new FlexMailBeanAdapter(this);
        reciverAddressLayout.setAdapter(recvAdapter);
        FlexboxLayoutManager layoutManager2 = new FlexboxLayoutManager(this);
        layoutManager2.setFlexDirection(FlexDirection.ROW);
        layoutManager2.setFlexWrap(FlexWrap.WRAP);
        layoutManager2.setJustifyContent(JustifyContent.FLEX_START);
        layoutManager2.setAlignItems(AlignItems.FLEX_START);
        copyToAddressLayout.setLayoutManager(layoutManager2);
        final FlexMailBeanAdapter copyAdatper = new FlexMailBeanAdapter(this);
        copyToAddressLayout.setAdapter(copyAdatper);

        // The top list holds only the sender. The second adapter is fed the to value and then the
        // cc value, both stored as JSON strings.
        recvAdapter.setMailBeanWithNameAddress(mailReceiver.getSend_user_name(),mailReceiver.getSend_user_address());
        copyAdatper.setMailAddressFromDBJson(mailReceiver.getTo_person_name());
        copyAdatper.setMailAddressFromDBJson(mailReceiver.getCc_person_name());
        copyAdatper.notifyDataSetChanged();
        recvAdapter.notifyDataSetChanged();

        reciveMailTime.setText(mailReceiver.getSend_date());
        reciveMailTitle.setText(mailReceiver.getMail_subject());
        // The initial flag icon comes from the intent data. Later changes arrive through the mail
        // detail observer.
        receiveMailMark.setImageResource("1".equals(mailReceiver.getIs_mark()) ? R.drawable.email_marked : R.drawable.email_not_marked);
    }

    private void initContentView() {
        recive_mail_content_state = (TextView) findViewById(R.id.recive_mail_content_state);
        webView = (WebView) findViewById(R.id.recive_mail_content);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setSupportZoom(true);

        //单列显示正文
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        //本地文件访问权限
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Page script reaches JsToJava under the global name "stub".
        webView.addJavascriptInterface(new JsToJava(), "stub");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //正文里的链接和跳转交给浏览器，不在带stub的正文页里载入
                if ("x-mailcore-msgviewloaded:".equals(url)) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    showShackMessage("没找到可以打开该链接的APP!");
                }
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // Requesting the marker URL signals that the body page has loaded. Calling
                // findCIDImageURL then starts the image round trip: names come back through
                // jsMethod to getContenImageBean, and each id emitted on the image stream returns
                // through replaceImageSrc.
                if ("x-mailcore-msgviewloaded:".equals(url)) {
                    webView.loadUrl("javascript:findCIDImageURL()");
                }
            }
        });
    }

    private void initAttachListView() {
        fileTotalTextView = (TextView)findViewById(R.id.attachname_text_totals);
        attachContainerView = findViewById(R.id.attachname_line_totals);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.attachname_recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        mailAttachAdapter = new MailAttachListAdapter(attachmentNameList);
        recyclerView.setAdapter(mailAttachAdapter);
        // Each item gets 4dp on both sides, the first item gets 16dp on its left and the last item
        // 16dp on its right. With a single item, position 0 is also the last, but the else-if
        // means only its left edge is widened.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // At a density of 2.0, dp2px(4) is 8px, so the edge margins come to 32px.
                int marginValue = (int) dp2px(4);
                outRect.left = marginValue;
                outRect.right = marginValue;
                int position = parent.getChildAdapterPosition(view);
                int lastPosition = parent.getAdapter().getItemCount() - 1;
                if (position == 0) {
                    outRect.left = marginValue * 4;
                } else if (lastPosition == position) {
                    outRect.right = marginValue * 4;
                }
            }
        });
        // The list starts empty and is replaced when the attachment stream emits.
        mailAttachAdapter.setAttachDataList(attachmentNameList);
        mailAttachAdapter.notifyDataSetChanged();
        mailAttachAdapter.setOnItemClickListener(new MailAttachListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int posi) {
                onAttachItemClick(posi);
            }
        });
    }

    public class JsToJava {
        @JavascriptInterface
        public void jsMethod(String[] paramFromJS) {
            // Copies the array from the page into a list. An empty array passes an empty list on.
            List<String> noFileInLocal = new ArrayList<>();
            for (String paramFromJ : paramFromJS) {
                noFileInLocal.add(paramFromJ);
            }
            mailContentViewModel.getContenImageBean(noFileInLocal);
        }
    }

    /**
     * The position indexes attachmentNameList. A click on a file that is still downloading only
     * shows a message. Any other click hands the attachment to the ViewModel through
     * setClickAttacheBean.
     */
    private void onAttachItemClick(int posi) {
        AttachmentName attachmentName = attachmentNameList.get(posi);
        if (progressDownMap.containsKey(attachmentName.md5_name)) {
            showShackMessage("该文件已经在下载中!");
        } else {
            mailContentViewModel.setClickAttacheBean(attachmentName);
            Log.e("", "FLAG-----" + posi);
        }
    }

    /**
     * Finds the first attachment whose md5 name matches. With no match it shows a message and no
     * dialog. Otherwise the dialog offers open, cancel, or send to a chat.
     */
    private void showOpenFileDialog(final String md5Name) {
        AttachmentName clickOne = null;
        for (AttachmentName attachmentName : attachmentNameList) {
            if (attachmentName.md5_name.equals(md5Name)) {
                clickOne = attachmentName;
                break;
            }
        }
        if (clickOne == null) {
            showShackMessage("该文件无法发送！");
            return;
        }
        final String size = clickOne.attachment_size;
        final String fileName = clickOne.attachment_name;
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.CommDialog);
        builder.setMessage(fileName + "下载完成,是否打开");
        builder.setPositiveButton("打开", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    // The file on disk carries the md5 name, while the MIME type is looked up from
                    // the display name. ActivityNotFoundException is caught first, so it gets its
                    // own message.
                    openFile(fileAttach + md5Name, fileName);
                } catch (ActivityNotFoundException e) {
                    showShackMessage("没找到可以打开该文件的APP!");
                    e.printStackTrace();
                } catch (Exception e) {
                    showShackMessage("打开文件失败！");
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton("取消", null);
        builder.setNeutralButton("发送给朋友", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(NewReciveMailDetailActivity.this, SendMailAttach2IMActivity.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("file", fileAttach + md5Name);
                // app_length is the size string from the mail listing, and fileSize is the real
                // length on disk. File.length returns 0 if the file does not exist.
                params.put("app_length", size);
                params.put("fileSize", String.valueOf((new File(fileAttach + md5Name)).length()));
                params.put("fileName", fileName);
                intent.putExtra("fileMap", params);
                startActivity(intent);
            }
        });

        builder.create().show();

    }

    /**
     * Passes the current mailReceiver, which may already hold the detail stream's version and the
     * loaded body, along with the credentials. The mode string travels as the "sendEmailType"
     * extra.
     */
    private void jump2SenderAcitivity(String sendType) {
        HashMap<String, String> mailMap = mailReceiver.toMailHashMap();
        Intent intent = new Intent();
        intent.putExtra("mail", mailMap);
        intent.putExtra("userAddress", userAddress);
        intent.putExtra("userPassword", userPassword);
        intent.putExtra("sendEmailType", sendType);
        intent.setClass(this, com.meltano.eamp.mail.NewSendMailActivity.class);
        startActivity(intent);
    }

    /**
     * startActivity throws ActivityNotFoundException when no app can handle the intent. The caller
     * catches it to show a message.
     */
    public void openFile(String filePath, String filename) throws Exception {
        String type = FileUtil.getMIMEType(filename);
        Intent intent = FileUtil.getUriIntent(this, type, new File(filePath));
        startActivity(intent);
    }

    private void showShackMessage(String msgStr) {
        // The snackbar is anchored on the content scroll view. Its "确定" action has an empty
        // listener, so tapping it only dismisses the bar.
        Snackbar.make(findViewById(R.id.sv_mail_send_content_scrollView), msgStr, Snackbar.LENGTH_SHORT)
                .setAction("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
    }

    private float dp2px(int dp) {
        // Converts dp to pixels using the current display metrics.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
