/*
 * Shows one sign-in picture in a PhotoView under a toolbar whose back arrow closes the screen. A
 * non-blank "local" extra is loaded as a local file; otherwise the "fileUrl" extra is loaded
 * remotely, with sign_checkin_photos as the placeholder.
 */
package creator.eamp.cc.sign.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;

import core.eamp.cc.base.ui.basic.BaseActivity;
import core.eamp.cc.base.ui.views.photoview.PhotoView;
import core.eamp.cc.base.utils.GlideUtil;
import core.eamp.cc.base.utils.StrUtils;

import creator.eamp.cc.sign.R;

public class SignInImageShowActivity extends BaseActivity {

    private PhotoView imageView;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_image_show);
        setImageToolbar(R.id.image_appbar,R.drawable.appbar_head_bac,false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.image_toolbar);
        toolbar.setNavigationIcon(R.drawable.sign_top_return_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setTitle("图片详情");

        imageView = (PhotoView) findViewById(R.id.image_show);
        String imagePath = getIntent().getStringExtra("fileUrl");
        String localPath = getIntent().getStringExtra("local");
        // The local path takes precedence over the URL whenever both extras are present.
        if (!StrUtils.isBlank(localPath)) {
            GlideUtil.getInstance().loadImageLocal(this, localPath, imageView);
        }else{
            GlideUtil.getInstance().loadImage(this, R.drawable.sign_checkin_photos, imagePath, imageView);
        }
    }
}
