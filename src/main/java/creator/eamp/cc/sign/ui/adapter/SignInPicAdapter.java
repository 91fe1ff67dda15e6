/*
 * Shows a list of image URLs in one of two item layouts, picked by imgType: 50 uses item_sign_pic,
 * and any other value uses item_sign_detail. Binding treats the entry "signin_add" as an add-photo
 * slot with a camera icon and loads every other entry as a URL. A tap reports the bound position
 * to an optional listener.
 */
package creator.eamp.cc.sign.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import core.eamp.cc.base.utils.GlideUtil;

import creator.eamp.cc.sign.R;

import java.util.List;

public class SignInPicAdapter extends RecyclerView.Adapter<SignInPicAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private List<String> imgList;
    private Context context;
    /**
     * Binding handles only 50 and 40. Any other value inflates the detail layout but never sets
     * its image.
     */
    private int imgType;//界面类型
    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public SignInPicAdapter(Context context, int imgType) {
        inflater = LayoutInflater.from(context);
        this.imgType = imgType;
        this.context = context;
    }

    /**
     * Stores the list without notifying, so the caller must refresh the adapter.
     */
    public void setDataList(List<String> url) {
        imgList = url;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item;
        ViewHolder viewHolder = null;
        if (imgType == 50) {
            // With a null parent, the layout-parameter attributes on the XML root are not applied
            // to the inflated view.
            item = LayoutInflater.from(context).inflate(R.layout.item_sign_pic, null);
            viewHolder = new ViewHolder(item);
        } else {
            item = LayoutInflater.from(context).inflate(R.layout.item_sign_detail, null);
            viewHolder = new ViewHolder(item);
        }
        return viewHolder;


    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int i) {
        String contact = imgList.get(i);
        if (imgType == 50) {
            holder.ivHeadImg.setVisibility(View.VISIBLE);
            if ("signin_add".equals(contact)) {//添加图片
                holder.ivHeadImg.setImageResource(R.drawable.sign_checkin_take_photo);
            } else {
                GlideUtil.getInstance().loadImage(context, contact, holder.ivHeadImg);
            }
            // Only mode 50 clears the name text. Mode 40 leaves headName untouched.
            holder.headName.setText("");
        } else if (imgType == 40) {
            if ("signin_add".equals(contact)) {//添加图片
                holder.ivHeadImg.setImageResource(R.drawable.sign_checkin_take_photo);
            } else {
                // Uses the GlideUtil overload that also takes the icon_default_work drawable
                // resource.
                GlideUtil.getInstance().loadImage(context, R.drawable.icon_default_work, contact, holder.ivHeadImg);
            }
        }
        //点击时若设置了回调则通知回调
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickLitener != null) {
                    // Reports the position captured at bind time, not getAdapterPosition. It is
                    // accurate only while the list is unchanged since the last bind.
                    mOnItemClickLitener.onItemClick(v, i);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return imgList != null ? imgList.size() : 0;
    }

    public Object getItem(int position) {

        // Throws if setDataList was never called or was given null.
        return imgList.get(position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivHeadImg;
        public TextView headName;

        public ViewHolder(View view) {
            super(view);
            ivHeadImg = (ImageView) view.findViewById(R.id.sign_iv_bottom_headimg);
            headName = (TextView) view.findViewById(R.id.sign_add_members_name);
        }

    }

    //define interface
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

}
