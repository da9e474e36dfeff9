/*
 * Holds the views of one camera card and sets their visibility from the camera's state flags,
 * choosing among a loading spinner, an offline card with a restart prompt, a monitoring-off panel
 * and an online card with preview and battery. The adapter sets actionListener and clears
 * restartClicked before each full bind; onClick reads both, and a restart tap sets the flag so
 * later binds keep the prompt hidden. Partial updates call updateBattery or write to the views
 * directly without rebinding.
 */
package camera.adapter;

import android.content.Context;
import android.util.Base64;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.fenretec.camera.R;
import com.fenretec.camera.models.Camera;
import com.fenretec.camera.models.ItemPhoneViewerData;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;

import com.bumptech.glide.request.RequestOptions;

import com.fenretec.camera.databinding.CardViewCameraBinding;

import app.device.DeviceUtils;

public final class PhoneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public MaterialButton buttonData;

    public MaterialButton buttonRestartCamera;

    public MaterialButton buttonSettingCamera;

    public AppCompatImageView imageViewNoCamera;

    public ContentLoadingProgressBar progressBarLoadCamera;

    public ContentLoadingProgressBar progressLoadPhone;

    public MaterialTextView textLastConnection;

    public MaterialTextView textBattery;

    public MaterialTextView textName;

    public AppCompatImageView ivInfoState;

    public LinearLayoutCompat llRestartCamera;

    public LinearLayoutCompat llMonitoringOff;

    /**
     * Set by the adapter on each full bind; a tap before the first full bind fails checkNotNull,
     * and once the listener has been collected, taps reach no callback.
     */
    public WeakReference<PhoneListAdapter.ItemActionListener> actionListener;

    /**
     * Set by a restart tap and read by bind in the offline branch; only the adapter's full bind
     * resets it.
     */
    public boolean restartClicked;

    /**
     * Caches each view from the binding once, so binds only change visibility and content; each
     * check throws if the binding field is null.
     */
    public PhoneViewHolder(CardViewCameraBinding cardViewCameraBinding) {
        super(cardViewCameraBinding.rootView);
        MaterialTextView materialTextView = cardViewCameraBinding.textViewName;
        Intrinsics.checkNotNullExpressionValue(materialTextView, "mBinding.textViewName");
        this.textName = materialTextView;

        MaterialTextView materialTextView2 = cardViewCameraBinding.textViewLastConnection;
        Intrinsics.checkNotNullExpressionValue(materialTextView2, "mBinding.textViewLastConnection");
        this.textLastConnection = materialTextView2;

        AppCompatImageView appCompatImageView = cardViewCameraBinding.ivInfoState;
        Intrinsics.checkNotNullExpressionValue(appCompatImageView, "mBinding.ivInfoState");
        this.ivInfoState = appCompatImageView;

        ContentLoadingProgressBar contentLoadingProgressBar = cardViewCameraBinding.progressLoadPhone;
        Intrinsics.checkNotNullExpressionValue(contentLoadingProgressBar, "mBinding.progressLoadPhone");
        this.progressLoadPhone = contentLoadingProgressBar;

        MaterialTextView materialTextView3 = cardViewCameraBinding.textViewBattery;
        Intrinsics.checkNotNullExpressionValue(materialTextView3, "mBinding.textViewBattery");
        this.textBattery = materialTextView3;

        MaterialButton materialButton = cardViewCameraBinding.buttonData;
        Intrinsics.checkNotNullExpressionValue(materialButton, "mBinding.buttonData");
        this.buttonData = materialButton;

        MaterialButton materialButton2 = cardViewCameraBinding.buttonSettingCamera;
        Intrinsics.checkNotNullExpressionValue(materialButton2, "mBinding.buttonSettingCamera");
        this.buttonSettingCamera = materialButton2;

        AppCompatImageView appCompatImageView2 = cardViewCameraBinding.imageViewNoCamera;
        Intrinsics.checkNotNullExpressionValue(appCompatImageView2, "mBinding.imageViewNoCamera");
        this.imageViewNoCamera = appCompatImageView2;

        ContentLoadingProgressBar contentLoadingProgressBar2 = cardViewCameraBinding.progressBarLoadCamera;
        Intrinsics.checkNotNullExpressionValue(contentLoadingProgressBar2, "mBinding.progressBarLoadCamera");
        this.progressBarLoadCamera = contentLoadingProgressBar2;

        LinearLayoutCompat linearLayoutCompat = cardViewCameraBinding.llRestartCamera;
        Intrinsics.checkNotNullExpressionValue(linearLayoutCompat, "mBinding.llRestartCamera");
        this.llRestartCamera = linearLayoutCompat;

        LinearLayoutCompat linearLayoutCompat2 = cardViewCameraBinding.llMonitoringOff;
        Intrinsics.checkNotNullExpressionValue(linearLayoutCompat2, "mBinding.llMonitoringOff");
        this.llMonitoringOff = linearLayoutCompat2;

        MaterialButton materialButton3 = cardViewCameraBinding.buttonRestartCamera;
        Intrinsics.checkNotNullExpressionValue(materialButton3, "mBinding.buttonRestartCamera");
        this.buttonRestartCamera = materialButton3;
    }

    /**
     * Decodes the Base64 preview string and shows it center-cropped. Both a null preview and
     * invalid Base64 fall back to ic_no_image.
     */
    public final void loadPreview(Camera camera, Context context) {
        if (camera.getPreviewImage() != null) {
            try {
                Glide.with(context).asDrawable().load(Base64.decode(camera.getPreviewImage(), Base64.DEFAULT))
                        .apply(RequestOptions.centerCropTransform())
                        .into(this.imageViewNoCamera);
            } catch (IllegalArgumentException iae) {
                iae.getMessage();
                Glide.with(context).load(Integer.valueOf(R.drawable.ic_no_image)).into(this.imageViewNoCamera);
            }
        } else {
            Glide.with(context).load(Integer.valueOf(R.drawable.ic_no_image)).into(this.imageViewNoCamera);
        }
    }

    /**
     * Every view touched here is set on each path, so a recycled holder shows nothing of the
     * previous camera. The state flags pick one of four layouts: loading, offline, monitoring off,
     * or online with preview.
     */
    public final void bind(ItemPhoneViewerData itemPhoneViewerData, Context context) {
        Intrinsics.checkNotNullParameter(itemPhoneViewerData, "itemPhoneViewerData");
        Intrinsics.checkNotNullParameter(context, "context");
        Camera camera = itemPhoneViewerData.getCamera();

        String localTime = camera.getLocalTime();
        // Throws if the camera has no localTime, before any view is changed.
        Intrinsics.checkNotNull(localTime);
        this.textLastConnection.setText(DeviceUtils.INSTANCE.formatDate(localTime));

        // Battery, restart prompt and monitoring panel are hidden first; only the branches below
        // turn them back on.
        this.textBattery.setVisibility(View.GONE);
        this.llRestartCamera.setVisibility(View.GONE);
        this.llMonitoringOff.setVisibility(View.GONE);
        this.textName.setText(camera.getName());

        // Stays true while the camera is still connecting: the loading state is shown
        boolean connecting = true;
        // Trace: stateCamera true, connectionProgress false, statusCamera true and
        // load_auto_camera false (its default) shows the preview online. With load_auto_camera
        // true, or connectionProgress true, connecting stays true and the loading layout is shown.
        // With statusCamera false the monitoring-off panel is shown in place of the preview.
        if (camera.getStateCamera()) {
            if (!camera.getConnectionProgress()) {
                if (camera.getStatusCamera()) {
                    if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("load_auto_camera", false)) {
                        this.imageViewNoCamera.setVisibility(View.VISIBLE);
                        this.progressBarLoadCamera.setVisibility(View.GONE);
                        loadPreview(camera, context);
                        connecting = false;
                    }
                } else {
                    this.imageViewNoCamera.setVisibility(View.VISIBLE);
                    this.progressBarLoadCamera.setVisibility(View.GONE);
                    // The image ends up INVISIBLE rather than GONE, so it keeps its space in the
                    // layout while the monitoring-off panel shows.
                    this.imageViewNoCamera.setVisibility(View.INVISIBLE);
                    this.llMonitoringOff.setVisibility(View.VISIBLE);
                    connecting = false;
                }
            }
        } else if (DeviceUtils.INSTANCE.isNetworkConnected(context)) {
            this.progressLoadPhone.setVisibility(View.GONE);
            this.ivInfoState.setVisibility(View.VISIBLE);
            this.ivInfoState.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_circle_offline));
            this.imageViewNoCamera.setVisibility(View.VISIBLE);
            this.progressBarLoadCamera.setVisibility(View.GONE);
            // The restart prompt stays hidden after a restart tap until the adapter's next full
            // bind clears the flag.
            if (!this.restartClicked) {
                this.llRestartCamera.setVisibility(View.VISIBLE);
            }
            loadPreview(camera, context);
            updateBattery(camera.getBatteryLevel(), camera.getBatteryStatus());
            return;
        }

        // The loading layout has no battery text, because it was hidden above and updateBattery is
        // not reached.
        if (connecting) {
            this.ivInfoState.setVisibility(View.GONE);
            this.progressLoadPhone.setVisibility(View.VISIBLE);
            this.imageViewNoCamera.setVisibility(View.GONE);
            this.progressBarLoadCamera.setVisibility(View.VISIBLE);
            return;
        }

        // Both the previewing path and the monitoring-off path end here with the online badge and
        // battery shown.
        this.progressLoadPhone.setVisibility(View.GONE);
        this.ivInfoState.setVisibility(View.VISIBLE);
        this.ivInfoState.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_circle_online));
        updateBattery(camera.getBatteryLevel(), camera.getBatteryStatus());
    }

    @Override
    public void onClick(View view) {
        Intrinsics.checkNotNullParameter(view, "v");
        WeakReference<PhoneListAdapter.ItemActionListener> weakReference = this.actionListener;
        Intrinsics.checkNotNull(weakReference);
        PhoneListAdapter.ItemActionListener itemActionListener = weakReference.get();
        int id = view.getId();
        if (id == R.id.button_data) {
                if (itemActionListener != null) {
                    itemActionListener.onDataClicked(getAdapterPosition());
                }
                return;
        } else if (id == R.id.button_restart_camera) {
                if (itemActionListener != null) {
                    itemActionListener.onRestartClicked(getAdapterPosition());
                }
                // The prompt is hidden and the flag is set even when the listener has been
                // collected and no callback ran.
                this.llRestartCamera.setVisibility(View.GONE);
                this.restartClicked = true;
                return;
        } else if (id == R.id.button_setting_camera) {
                if (itemActionListener != null) {
                    itemActionListener.onSettingClicked(getAdapterPosition());
                    return;
                }
                return;
        } else {
                return;
        }
    }

    /**
     * Java's float-to-string is used, so 80 shows as "80.0%" and 80.5 as "80.5%". Any status other
     * than the two charging values gets the recharge icon, and the text is always made visible.
     */
    public final void updateBattery(float f, int i) {
        this.textBattery.setText(f + "%");
        // Status 2 and 5 show the charging icon
        if (i == 2 || i == 5) {
            this.textBattery.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_charging_battery, 0, 0, 0);
        } else {
            this.textBattery.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_recharge_battery, 0, 0, 0);
        }
        this.textBattery.setVisibility(View.VISIBLE);
    }
}
