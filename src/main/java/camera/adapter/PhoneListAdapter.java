/*
 * Shows a mixed list of camera cards and native ad rows in a RecyclerView, where each element of
 * items is either an ad unit id String or an ItemPhoneViewerData. getItemViewType maps the
 * element's class to view type 1 or 0, onCreateViewHolder builds the matching holder, and a full
 * bind either starts an ad load or wires the card's buttons and calls PhoneViewHolder.bind. The
 * payload overload of onBindViewHolder patches a camera card in place from JSON battery or preview
 * updates, or from a fresh ItemPhoneViewerData, and falls back to a full bind when there is no
 * payload. The click listener reaches each camera holder through a WeakReference set on every full
 * bind.
 */
package camera.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import com.fenretec.camera.databinding.BannerAdRowBinding;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import ads.NativeAdListener;
import ads.NativeAdViewHolder;

import kotlin.jvm.internal.Intrinsics;

import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.fenretec.camera.R;
import com.fenretec.camera.models.ItemPhoneViewerData;

import app.device.DeviceUtils;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import logging.Logger;

import org.json.JSONObject;

import com.bumptech.glide.request.RequestOptions;

import com.fenretec.camera.databinding.CardViewCameraBinding;

public final class PhoneListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Handed to every camera holder inside a new WeakReference on each full bind, so holders do
     * not keep it alive; it must be non-null by the time a camera row binds, or
     * checkNotNullParameter throws.
     */
    public final ItemActionListener callback;

    /**
     * Used by Glide and by PhoneViewHolder.bind; it may be null at construction but must be
     * non-null when a camera row binds.
     */
    public final Context context;

    /**
     * Needed only by the ad loader; a null value fails the check when an ad row is bound, not at
     * construction.
     */
    public final Activity activity;

    /**
     * Always 1, set in the constructor; camera rows use the literal 0, so the two types cannot
     * clash.
     */
    public final int adViewType;

    /**
     * The caller's list is kept by reference, not copied, so later changes by the caller show up
     * here. An element that is neither a String nor an ItemPhoneViewerData gets type 0 and then
     * fails the ItemPhoneViewerData cast in the full bind with a ClassCastException.
     */
    public final List<Object> items;

    public PhoneListAdapter(List<? extends Object> listDatas, ItemActionListener itemActionListener, Context context,
            Activity activity) {
        // Only the list is null-checked here; the listener, context and activity are checked
        // later, at bind time.
        Intrinsics.checkNotNullParameter(listDatas, "listDatas");
        // An unchecked cast; it is harmless as long as the adapter only reads elements and never
        // adds to the list.
        this.items = (List<Object>) listDatas;
        this.callback = itemActionListener;
        this.context = context;
        this.activity = activity;
        this.adViewType = 1;
    }

    @Override
    public int getItemCount() {
        // The count includes ad rows, so positions passed to the listener index this mixed list,
        // not a list of cameras alone.
        return this.items.size();
    }

    // Ad rows are stored as their ad unit id string, camera rows as ItemPhoneViewerData
    @Override
    public int getItemViewType(int position) {
        return this.items.get(position) instanceof String ? this.adViewType : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Intrinsics.checkNotNullParameter(viewHolder, "holderViewer");
        Logger.INSTANCE.log("onBindViewHolder");
        // The type is derived again from the element rather than taken from the holder, so the
        // casts below rely on the element not changing class between creation and binding.
        int itemViewType = getItemViewType(position);
        if (itemViewType == this.adViewType) {
            NativeAdViewHolder nativeAdViewHolder = (NativeAdViewHolder) viewHolder;
            String adUnitId = (String) this.items.get(position);
            Intrinsics.checkNotNullParameter(adUnitId, "adUnitID");
            Intrinsics.checkNotNullParameter(this.activity, "activity");
            // A new loader and a new ad request are made on every full bind of an ad row, so a
            // recycled or rebound ad row asks for a fresh ad; NativeAdListener gets both the
            // holder and the loader to fill the row when the ad arrives.
            MaxNativeAdLoader maxNativeAdLoader = new MaxNativeAdLoader(adUnitId, this.activity);
            maxNativeAdLoader.setNativeAdListener(new NativeAdListener(nativeAdViewHolder, maxNativeAdLoader));
            maxNativeAdLoader.loadAd();
        } else if (itemViewType == 0) {
            PhoneViewHolder phoneViewHolder = (PhoneViewHolder) viewHolder;
            ItemPhoneViewerData itemPhoneViewerData = (ItemPhoneViewerData) this.items.get(position);
            Intrinsics.checkNotNullParameter(itemPhoneViewerData, "itemPhoneViewerData");
            Intrinsics.checkNotNullParameter(this.callback, "callback");
            Intrinsics.checkNotNullParameter(this.context, "context");
            // The holder itself listens to all three buttons and tells them apart by view id in
            // its onClick.
            phoneViewHolder.buttonData.setOnClickListener(phoneViewHolder);
            phoneViewHolder.buttonSettingCamera.setOnClickListener(phoneViewHolder);
            phoneViewHolder.buttonRestartCamera.setOnClickListener(phoneViewHolder);
            phoneViewHolder.actionListener = new WeakReference<>(this.callback);
            // Resetting the flag before bind matters: bind reads it to decide whether to show the
            // restart prompt, and a recycled holder must not carry the hidden state over from
            // another camera.
            phoneViewHolder.restartClicked = false;
            phoneViewHolder.bind(itemPhoneViewerData, this.context);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        try {
            RecyclerView.ViewHolder viewHolder;
            Intrinsics.checkNotNullParameter(payloads, "payloads");
            // Payloads are ignored for ad rows, so a notify with a payload on an ad row still
            // triggers a full rebind and a new ad load.
            if (getItemViewType(position) == this.adViewType) {
                viewHolder = (NativeAdViewHolder) holder;
            } else {
                PhoneViewHolder phoneViewHolder = (PhoneViewHolder) holder;
                viewHolder = phoneViewHolder;
                if (!payloads.isEmpty()) {
                    Iterator<Object> it = payloads.iterator();
                    while (it.hasNext()) {
                        Object payload = it.next();
                        // Payloads that are neither JSONObject nor ItemPhoneViewerData are skipped
                        // without effect, and so are JSON payloads with any other typeAction.
                        if (payload instanceof JSONObject) {
                            JSONObject payload1 = (JSONObject) payload;
                            // getString throws JSONException when a key is missing; the outer
                            // catch rethrows it unchanged.
                            if (Intrinsics.areEqual(payload1.getString("typeAction"), "CAMERA_UPDATE_BATTERY")) {
                                String batteryLevel = payload1.getString("batteryLevel");
                                String batteryStatus = payload1.getString("batteryStatus");
                                String localTime = payload1.getString("localTime");

                                Intrinsics.checkNotNullExpressionValue(batteryLevel, "batteryLevel");
                                // Non-numeric strings make parseFloat or parseInt throw
                                // NumberFormatException, which escapes the same way; "80" parses
                                // to 80.0f.
                                float parseFloat = Float.parseFloat(batteryLevel);
                                Intrinsics.checkNotNullExpressionValue(batteryStatus, "batteryStatus");
                                int parseInt = Integer.parseInt(batteryStatus);
                                Intrinsics.checkNotNullExpressionValue(localTime, "localTime");
                                phoneViewHolder.updateBattery(parseFloat, parseInt);
                                phoneViewHolder.textLastConnection.setText(DeviceUtils.INSTANCE.formatDate(localTime));
                            } else if (Intrinsics.areEqual(payload1.getString("typeAction"), "CAMERA_UPDATE_PREVIEW")) {
                                String previewImage = payload1.getString("previewImage");
                                Intrinsics.checkNotNullExpressionValue(previewImage, "payload.getString(\"previewImage\")");
                                String localTime = payload1.getString("localTime");
                                Intrinsics.checkNotNullExpressionValue(localTime, "payload.getString(\"localTime\")");
                                Intrinsics.checkNotNullParameter(this.context, "context");
                                try {
                                    // Invalid Base64 makes decode throw IllegalArgumentException,
                                    // which is caught here; the old image then stays, but the
                                    // last-connection time below is still updated.
                                    Glide.with(this.context).asDrawable().load(Base64.decode(previewImage, Base64.DEFAULT))
                                            .apply(RequestOptions.centerCropTransform())
                                            .into(phoneViewHolder.imageViewNoCamera);
                                } catch (IllegalArgumentException e) {
                                    e.getMessage();
                                }
                                phoneViewHolder.textLastConnection.setText(DeviceUtils.INSTANCE.formatDate(localTime));
                            }
                        } else if (payload instanceof ItemPhoneViewerData) {
                            // Rebinds from the payload's data, not from the list element, and
                            // unlike the full bind it does not reset restartClicked or the click
                            // listeners.
                            phoneViewHolder.bind((ItemPhoneViewerData) payload, this.context);
                        }
                    }
                    // Returning here keeps the full bind from running, so the listener reference
                    // and button wiring from the last full bind stay in use.
                    return;
                }
            }
            // Both the empty-payload path and the ad path end here; viewHolder is the same object
            // as holder, only cast.
            onBindViewHolder(viewHolder, position);
        } catch (Throwable thrown) {
            // JSON errors propagate unchecked, as this override cannot declare them
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_view_camera, viewGroup, false);
        int i2 = R.id.button_data;
        MaterialButton materialButton = inflate.findViewById(R.id.button_data);
        if (materialButton != null) {
            i2 = R.id.button_restart_camera;
            MaterialButton materialButton2 = inflate.findViewById(R.id.button_restart_camera);
            if (materialButton2 != null) {
                i2 = R.id.button_setting_camera;
                MaterialButton materialButton3 = inflate.findViewById(R.id.button_setting_camera);
                if (materialButton3 != null) {
                    // The layout root is itself the card, so the same MaterialCardView is passed
                    // twice to the binding, once as root and once as the card.
                    MaterialCardView materialCardView = (MaterialCardView) inflate;
                    i2 = R.id.constraint_layout_bottom;
                    ConstraintLayout constraintLayout = inflate.findViewById(R.id.constraint_layout_bottom);
                    if (constraintLayout != null) {
                        i2 = R.id.constraint_layout_center;
                        ConstraintLayout constraintLayout2 = inflate.findViewById(R.id.constraint_layout_center);
                        if (constraintLayout2 != null) {
                            i2 = R.id.constraint_layout_main;
                            ConstraintLayout constraintLayout3 = inflate.findViewById(R.id.constraint_layout_main);
                            if (constraintLayout3 != null) {
                                i2 = R.id.constraint_layout_top_main;
                                ConstraintLayout constraintLayout4 = inflate.findViewById(R.id.constraint_layout_top_main);
                                if (constraintLayout4 != null) {
                                    i2 = R.id.image_view_no_camera;
                                    AppCompatImageView appCompatImageView = inflate.findViewById(R.id.image_view_no_camera);
                                    if (appCompatImageView != null) {
                                        i2 = R.id.iv_info_state;
                                        AppCompatImageView appCompatImageView2 = inflate.findViewById(R.id.iv_info_state);
                                        if (appCompatImageView2 != null) {
                                            i2 = R.id.linear_layout_compat;
                                            LinearLayoutCompat linearLayoutCompat = inflate.findViewById(R.id.linear_layout_compat);
                                            if (linearLayoutCompat != null) {
                                                i2 = R.id.ll_info_connexion;
                                                LinearLayoutCompat linearLayoutCompat2 = inflate.findViewById(R.id.ll_info_connexion);
                                                if (linearLayoutCompat2 != null) {
                                                    i2 = R.id.ll_monitoring_off;
                                                    LinearLayoutCompat linearLayoutCompat3 = inflate.findViewById(R.id.ll_monitoring_off);
                                                    if (linearLayoutCompat3 != null) {
                                                        i2 = R.id.ll_restart_camera;
                                                        LinearLayoutCompat linearLayoutCompat4 = inflate.findViewById(R.id.ll_restart_camera);
                                                        if (linearLayoutCompat4 != null) {
                                                            i2 = R.id.progress_bar_load_camera;
                                                            ContentLoadingProgressBar contentLoadingProgressBar = inflate.findViewById(R.id.progress_bar_load_camera);
                                                            if (contentLoadingProgressBar != null) {
                                                                i2 = R.id.progress_load_phone;
                                                                ContentLoadingProgressBar contentLoadingProgressBar2 = inflate.findViewById(R.id.progress_load_phone);
                                                                if (contentLoadingProgressBar2 != null) {
                                                                    i2 = R.id.text_view_battery;
                                                                    MaterialTextView materialTextView = inflate.findViewById(R.id.text_view_battery);
                                                                    if (materialTextView != null) {
                                                                        i2 = R.id.text_view_last_connection;
                                                                        MaterialTextView materialTextView2 = inflate.findViewById(R.id.text_view_last_connection);
                                                                        if (materialTextView2 != null) {
                                                                            i2 = R.id.text_view_name;
                                                                            MaterialTextView materialTextView3 = inflate.findViewById(R.id.text_view_name);
                                                                            if (materialTextView3 != null) {
                                                                                CardViewCameraBinding cardViewCameraBinding = new CardViewCameraBinding(materialCardView, materialButton, materialButton2, materialButton3, materialCardView, constraintLayout, constraintLayout2, constraintLayout3, constraintLayout4, appCompatImageView, appCompatImageView2, linearLayoutCompat, linearLayoutCompat2, linearLayoutCompat3, linearLayoutCompat4, contentLoadingProgressBar, contentLoadingProgressBar2, materialTextView, materialTextView2, materialTextView3);
                                                                                View inflate2 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.banner_ad_row, viewGroup, false);
                                                                                // Throws NullPointerException with the message
                                                                                // "rootView" if inflation returned null.
                                                                                Objects.requireNonNull(inflate2, "rootView");
                                                                                MaterialCardView materialCardView2 = (MaterialCardView) inflate2;
                                                                                BannerAdRowBinding bannerAdRowBinding = new BannerAdRowBinding(materialCardView2, materialCardView2);
                                                                                if (viewType == 0) {
                                                                                    return new PhoneViewHolder(cardViewCameraBinding);
                                                                                }
                                                                                if (viewType == this.adViewType) {
                                                                                    return new NativeAdViewHolder(bannerAdRowBinding);
                                                                                }
                                                                                // Any viewType other than 0 or adViewType ends here,
                                                                                // after both layouts have already been inflated.
                                                                                throw new RuntimeException("No such viewType");
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; i2 still holds that view's id, so its resource
        // name goes into the message.
        String resourceName = inflate.getResources().getResourceName(i2);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Because T is erased, the cast is never checked, and the compiler accepts throwing a checked
     * exception without declaring it. The RuntimeException return type only lets callers write
     * "throw sneakyThrow(...)", because the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Each callback receives getAdapterPosition() from the tap, which can be
     * RecyclerView.NO_POSITION (-1) while the row is being removed or laid out.
     */
    public interface ItemActionListener {
        void onDataClicked(int position);

        void onRestartClicked(int position);

        void onSettingClicked(int position);
    }
}
