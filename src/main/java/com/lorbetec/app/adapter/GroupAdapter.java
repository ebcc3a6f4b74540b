/*
 * Binds GroupModel items into recycler rows whose layout, placeholder image and menu visibility
 * are fixed once in the constructor from an integer type. Row creation inflates that single
 * layout, and the holder constructor resizes its image or root to the given height. Binding fills
 * the name, the optional info line and the artwork, then attaches click handlers that report to
 * the item listener or the group menu listener. Each optional view is checked for null first,
 * because the layouts differ in which views they hold.
 */
package com.lorbetec.app.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.lorbetec.app.R;
import com.lorbetec.app.model.GroupModel;
import com.lorbetec.app.ypylibs.imageloader.GlideImageLoader;

import java.util.ArrayList;

import unnamed.AppConstants;
import unnamed.BaseItemAdapter;

public class GroupAdapter extends BaseItemAdapter<GroupModel> implements AppConstants {

    /**
     * Handlers read this field when clicked, not when bound, so it may be set after rows are
     * already on screen.
     */
    private OnGroupMenuClickListener menuListener;
    private int layoutRes;
    private int defaultImageRes;
    private boolean showMenu;
    /**
     * Height in pixels applied to each new row's image or root; zero or less keeps the layout's
     * own height.
     */
    private final int imageHeight;

    public GroupAdapter(Context context, ArrayList<GroupModel> groupModels, int type, int imageH) {
        super(context, groupModels);
        imageHeight = imageH;

        // These defaults stand for any type not matched below; for example, type 4 gets the grid
        // layout and the music placeholder, with no menu.
        defaultImageRes = R.drawable.ic_rect_music_default;
        layoutRes = R.layout.item_grid_group;
        // Only type 3 turns the menu on; types 2 and 17 keep the grid layout with the album
        // placeholder; type 5 swaps only the layout; type 6 changes both layout and placeholder.
        switch (type) {
            case 3:
                defaultImageRes = R.drawable.ic_rect_artist_default;
                showMenu = true;
                break;

            case 2:
            case 17:
                defaultImageRes = R.drawable.ic_rect_album_default;
                break;

            case 5:
                layoutRes = R.layout.item_year;
                break;

            case 6:
                layoutRes = R.layout.item_folder;
                defaultImageRes = R.drawable.ic_folder_music;
                break;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        final GroupModel item = items.get(position);
        GroupHolder groupHolder = (GroupHolder) holder;
        groupHolder.mTvName.setText(item.getName());

        if (groupHolder.mTvSubName != null) {
            String lineSub = item.getStrInfo(context);
            groupHolder.mTvSubName.setText(lineSub);
        }

        // Artwork is chosen in order: the model's image string if non-empty, else its artwork Uri,
        // else just this type's placeholder.
        if (groupHolder.mImgView != null) {
            if (!TextUtils.isEmpty(item.getImage())) {
                GlideImageLoader.displayImage(context, groupHolder.mImgView, item.getImage(), defaultImageRes);
            } else {
                Uri uri = item.getUriArtWork();
                if (uri != null) {
                    GlideImageLoader.displayImage(context, groupHolder.mImgView, uri, defaultImageRes);
                } else {
                    GlideImageLoader.displayImage(context, groupHolder.mImgView, defaultImageRes);
                }
            }
        }

        // Setting the listener on every bind replaces the one left by the previous item, so a
        // recycled row always reports the model it now shows. The card gets the handler when the
        // layout has one, otherwise the root does.
        if (groupHolder.mCardView != null) {
            groupHolder.mCardView.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item);
                }
            });
        } else {
            groupHolder.mLayoutRoot.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item);
                }
            });
        }

        // With the menu off, the button keeps the INVISIBLE state set in the holder constructor
        // and gets no listener.
        if (groupHolder.mImgMenu != null && showMenu) {
            groupHolder.mImgMenu.setOnClickListener(v -> {
                if (menuListener != null) {
                    // The menu button itself is passed as the anchor; it is the same view the
                    // click arrives on.
                    menuListener.onMenuClick(groupHolder.mImgMenu, item);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored: every row uses the one layout chosen in the constructor.
        View view = inflater.inflate(layoutRes, parent, false);
        return new GroupHolder(view);
    }

    public void setMenuListener(OnGroupMenuClickListener listener) {
        this.menuListener = listener;
    }

    public interface OnGroupMenuClickListener {

        void onMenuClick(View view, GroupModel item);
    }

    /**
     * Non-static inner class so it can read showMenu, imageHeight and layoutRes from its adapter.
     */
    public class GroupHolder extends BaseViewHolder {

        @BindView(R.id.tv_name)
        public AppCompatTextView mTvName;
        @Nullable
        @BindView(R.id.tv_sub_name)
        public AppCompatTextView mTvSubName;
        @Nullable
        @BindView(R.id.img_chevron)
        public AppCompatTextView mImgChevron;
        @Nullable
        @BindView(R.id.img_view)
        public AppCompatImageView mImgView;
        @Nullable
        @BindView(R.id.btn_menu)
        public AppCompatTextView mImgMenu;
        @BindView(R.id.layout_root)
        public View mLayoutRoot;

        @Nullable
        @BindView(R.id.card_view)
        public CardView mCardView;

        GroupHolder(View itemView) {
            super(itemView);
            // The bound fields must already be filled by the super constructor; mTvName is a
            // required binding, so it is not null here.
            mTvName.setSelected(true);

            if (mImgMenu != null) {
                mImgMenu.setVisibility(showMenu ? View.VISIBLE : View.INVISIBLE);
            }

            // Year rows resize the whole root, which must sit in a FrameLayout or the cast throws;
            // other layouts resize only the image, which must sit in a LinearLayout. With
            // imageHeight 300, a year tile or artwork area becomes 300 pixels tall.
            if (imageHeight > 0) {
                if (layoutRes == R.layout.item_year) {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mLayoutRoot.getLayoutParams();
                    lp.height = imageHeight;
                    mLayoutRoot.setLayoutParams(lp);
                } else if (mImgView != null) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mImgView.getLayoutParams();
                    lp.height = imageHeight;
                    mImgView.setLayoutParams(lp);
                }
            }
        }

        @Override
        public void onBind() {
            super.onBind();
            // Both text lines align to the end edge, and the chevron, when the layout has one,
            // gets its glyph from an HTML string resource.
            mTvName.setGravity(Gravity.END);
            if (mTvSubName != null) {
                mTvSubName.setGravity(Gravity.END);
            }
            if (mImgChevron != null) {
                mImgChevron.setText(Html.fromHtml(context.getString(R.string.icon_chevron_left)));
            }
        }
    }
}
