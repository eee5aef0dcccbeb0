/*
 * Shows the membership packages screen. It requests the package list from the server, parses it,
 * and builds one row per package inside packages_layout, each with a price and a buy button.
 * Buying from a row, or from the three fixed package buttons or the test button, passes the
 * package's name, months, price and product id to OrderDetailsActivity once the shared press
 * animation ends, but only when the price is non-zero. The top-right button opens
 * PurchaseRecordsActivity and the service card area opens InputActivationActivity.
 */
package com.letv.pay;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrobex.A6961908129125.R;
import com.letv.activity.BaseActivity;
import com.letv.activity.InputActivationActivity;
import com.letv.util.HttpUtils;
import com.letv.util.ResponseResult;
import com.letv.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.droidparts.annotation.inject.InjectView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.util.async.Async;

public class MembershipPackagesIntroductionActivity extends BaseActivity
        implements View.OnClickListener {
    /**
     * Holds one purchasable package: label, length in months, price and product id. Server rows
     * and the fixed-button choices both use it, and a price of 0 means nothing is chosen, which
     * blocks the order.
     */
    class PackageDetails {
        String mPackageName = "";
        int mMonthCount = 0;
        float mTotalMoney = 0;
        int productId = 0;
    }

    @InjectView(id = R.id.packages_layout)
    private LinearLayout packageRootLayout;

    @InjectView(id = R.id.service_card_layout)
    private RelativeLayout mUseServiceCardLayout;

    @InjectView(id = R.id.button1, click = true)
    private Button package1Button;

    @InjectView(id = R.id.button2, click = true)
    private Button package2Button;

    @InjectView(id = R.id.button3, click = true)
    private Button package3Button;

    @InjectView(id = R.id.button4, click = true)
    private Button testButton;

    /**
     * Filled by the parse step in getPackages on the main thread, then read once the request
     * completes to build the rows.
     */
    private List<PackageDetails> mPackageList;

    /**
     * Filled by onClick for the fixed buttons. It starts with price 0, so the order is blocked
     * until a case sets a price.
     */
    private PackageDetails mChosenPackage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.membership_packages_introduction_layout);
        this.setTitle("会员套餐");

        mPackageList = new ArrayList<PackageDetails>();

        // Starts the request as soon as the layout is set; the package rows appear only when the
        // request finishes.
        getPackages(Tools.getSNO(MembershipPackagesIntroductionActivity.this),
                "YOUR_PACKAGES_API_KEY");

        this.mChosenPackage = new PackageDetails();
        mUprightButton.setText("购买记录");
        mUprightButton.setTextColor(Color.WHITE);
        mUprightButton.setBackgroundResource(R.drawable.purchase_record_icon_background);
        mUprightButton.setPadding(20, 0, 20, 0);
        mUprightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.startAnimation(mPressedAnimation);
                // The listener is attached to the shared press animation after it starts, and each
                // press replaces it, so the screen change runs at the end of the latest press.
                mPressedAnimation
                        .setAnimationListener(new Animation.AnimationListener() {

                            public void onAnimationStart(Animation animation) {
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }

                            public void onAnimationEnd(Animation animation) {
                                Intent toPurchaseRecord = new Intent(
                                        MembershipPackagesIntroductionActivity.this,
                                        PurchaseRecordsActivity.class);
                                startActivity(toPurchaseRecord);
                                overridePendingTransition(R.anim.push_left_in,
                                        R.anim.push_left_out);
                            }
                        });
            }
        });

        // The service card opens the activation screen at once, without waiting for a press
        // animation.
        mUseServiceCardLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent toInputActivate = new Intent(MembershipPackagesIntroductionActivity.this,
                                                    InputActivationActivity.class);
                startActivity(toInputActivate);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    /**
     * Fetches the packages on an IO thread and handles the response on the main thread. The filter
     * drops a null, empty or unsuccessful response and shows a toast. A response that passes is
     * parsed into mPackageList by the subscriber. The doOnCompleted step runs after the single
     * value has been delivered, so it sees the parsed list and adds one row per package. When the
     * response was dropped, the list is empty and no rows are added.
     */
    private void getPackages(final String sno, final String token) {
        // 清空列表
        mPackageList.clear();
        Async.start(new Func0<ResponseResult>() {

            @Override
            public ResponseResult call() {
                return HttpUtils.getPackages(sno, token);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<ResponseResult, Boolean>() {

                    @Override
                    public Boolean call(ResponseResult result) {
                        // The null test comes first so the later checks never see a null result.
                        boolean succeeded = result != null && Tools.isNotEmpty(result) && result.isSuccess();
                        if (!succeeded) {
                            showToast(MembershipPackagesIntroductionActivity.this, "获取套餐失败");
                        }
                        return succeeded;
                    }
                })
                .doOnCompleted(new Action0() {

                    @Override
                    public void call() {
                        // Every row except the last gets a trailing separator, so separators sit
                        // only between rows: three packages give row, separator, row, separator,
                        // row.
                        int listSize = mPackageList.size();
                        for (int i = 0; i < listSize; ++i) {
                            PackageDetails packageDetails = mPackageList.get(i);
                            if (i != (listSize - 1)) {
                                addItem(packageDetails, packageRootLayout, true);
                            } else {
                                addItem(packageDetails, packageRootLayout, false);
                            }
                        }
                    }
                })
                .subscribe(new Action1<ResponseResult>() {

                    @Override
                    public void call(ResponseResult result) {
                        // 解析结果
                        try {
                            // result.data must be a JSON array of objects, each with description,
                            // id, name, period, price and sku. A missing key throws JSONException,
                            // which ends parsing; packages added before it stay in the list.
                            JSONArray jsonArray = new JSONArray(result.data);
                            for (int i = 0; i < jsonArray.length(); ++i) {
                                JSONObject packageObject = jsonArray.getJSONObject(i);
                                String description = packageObject.getString("description");
                                int id = packageObject.getInt("id");
                                String name = packageObject.getString("name");
                                int period = packageObject.getInt("period");
                                String price = packageObject.getString("price");
                                String sku = packageObject.getString("sku");

                                PackageDetails packageDetails = new PackageDetails();
                                packageDetails.mMonthCount = period;
                                // The row label comes from description, not name. The price text
                                // is parsed into a float, so "42.00" becomes 42.0.
                                packageDetails.mPackageName = description;
                                packageDetails.mTotalMoney = Float.valueOf(price);
                                packageDetails.productId = id;
                                mPackageList.add(packageDetails);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Appends one row to rootLayout: the package label on the left, the price, and a buy button on
     * the right. When withSeparator is true, a 1dp grey separator follows the row.
     */
    private void addItem(final PackageDetails packageDtl, LinearLayout rootLayout, boolean withSeparator) {

        RelativeLayout relativeLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeLayout.setLayoutParams(relativeLayoutParams);

        TextView packageNameTextView = new TextView(this);
        RelativeLayout.LayoutParams packageNameLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        packageNameLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        packageNameLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        packageNameLayoutParams.setMargins(Tools.getPixelByDip(this, 20), 0, 0, 0);
        packageNameTextView.setLayoutParams(packageNameLayoutParams);
        packageNameTextView.setTextSize(16);
        packageNameTextView.setText(packageDtl.mPackageName);

        TextView priceTextView = new TextView(this);
        RelativeLayout.LayoutParams priceLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        priceLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        priceLayoutParams.addRule(RelativeLayout.RIGHT_OF, packageNameTextView.getId());
        priceLayoutParams.setMargins(Tools.getPixelByDip(this, 20), 0, 0, 0);
        priceTextView.setLayoutParams(priceLayoutParams);
        priceTextView.setTextSize(16);
        // The float is printed as Java formats it, so a price of 42 shows as ￥42.0.
        priceTextView.setText("￥" + packageDtl.mTotalMoney);

        Button buyButton = new Button(this);
        RelativeLayout.LayoutParams buyLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        buyLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buyLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        buyLayoutParams.setMargins(0, Tools.getPixelByDip(this, 10),
                Tools.getPixelByDip(this, 10), Tools.getPixelByDip(this, 10));
        buyButton.setGravity(Gravity.CENTER);
        buyButton.setTextColor(this.getResources().getColor(R.color.white_color));
        buyButton.setBackgroundResource(R.drawable.green_round_corner_button);
        buyButton.setText("购买");
        buyButton.setPadding(Tools.getPixelByDip(this, 14), Tools.getPixelByDip(this, 8),
                Tools.getPixelByDip(this, 14), Tools.getPixelByDip(this, 8));
        buyButton.setLayoutParams(buyLayoutParams);

        // The listener captures this row's own package, so each buy button orders the package
        // shown beside it.
        buyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.startAnimation(mPressedAnimation);
                mPressedAnimation
                        .setAnimationListener(new Animation.AnimationListener() {

                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        // A package whose price parsed as 0 shows the choose-a-package toast
                        // instead of opening the order.
                        if (packageDtl.mTotalMoney != 0) {
                            Intent toOrderDetails = new Intent(
                                    MembershipPackagesIntroductionActivity.this,
                                    OrderDetailsActivity.class);
                            // These extra keys and their types match the ones the fixed-button
                            // path in onClick sends.
                            toOrderDetails.putExtra("packageName", packageDtl.mPackageName);
                            toOrderDetails.putExtra("monthCount", packageDtl.mMonthCount);
                            toOrderDetails.putExtra("totalMoney", packageDtl.mTotalMoney);
                            toOrderDetails.putExtra("productId", packageDtl.productId);
                            startActivity(toOrderDetails);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        } else {
                            showToast(MembershipPackagesIntroductionActivity.this,
                                    "请选择套餐!");
                        }
                    }
                });

            }
        });

        relativeLayout.addView(packageNameTextView);
        relativeLayout.addView(priceTextView);
        relativeLayout.addView(buyButton);
        // Each row is appended at the end of rootLayout, so rows keep the order of the parsed
        // list.
        rootLayout.addView(relativeLayout);

        if (withSeparator) {
            View separator = new View(this);
            LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, Tools.getPixelByDip(this, 1));
            separator.setBackgroundColor(Color.rgb(0xcf,0xcf,0xcf));
            separator.setLayoutParams(vp);
            rootLayout.addView(separator);
        }
    }

    /**
     * Handles the three fixed package buttons and the test button. Each case fills mChosenPackage,
     * then the press animation plays, and when it ends the order screen opens if the price is
     * non-zero. productId is never assigned here or elsewhere for mChosenPackage, so these orders
     * always send productId 0.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button1:
                mChosenPackage.mPackageName = "3个月套餐";
                mChosenPackage.mMonthCount = 3;
                mChosenPackage.mTotalMoney = 42;
                break;

            case R.id.button2:
                mChosenPackage.mPackageName = "6个月套餐";
                mChosenPackage.mMonthCount = 6;
                mChosenPackage.mTotalMoney = 72;
                break;

            case R.id.button3:
                mChosenPackage.mPackageName = "12个月套餐";
                mChosenPackage.mMonthCount = 12;
                mChosenPackage.mTotalMoney = 96;
                break;

            case R.id.button4:
                // The test package has 0 months and a price of 0.01, which still passes the
                // non-zero price check.
                mChosenPackage.mPackageName = "测试套餐";
                mChosenPackage.mMonthCount = 0;
                mChosenPackage.mTotalMoney = 0.01f;
                break;

            // Any other view keeps the previous choice, so the animation end reuses the last
            // chosen package. With no earlier choice, it shows the prompt.
            default:

                break;
        }

        v.startAnimation(mPressedAnimation);
        mPressedAnimation
                .setAnimationListener(new Animation.AnimationListener() {

                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        // The price check is the only gate: 42, 72, 96 and 0.01 open the order
                        // screen, and the initial 0 shows the toast.
                        if (mChosenPackage.mTotalMoney != 0) {
                            Intent toOrderDetails = new Intent(
                                    MembershipPackagesIntroductionActivity.this,
                                    OrderDetailsActivity.class);
                            toOrderDetails.putExtra("packageName",
                                    mChosenPackage.mPackageName);
                            toOrderDetails.putExtra("monthCount",
                                    mChosenPackage.mMonthCount);
                            toOrderDetails.putExtra("totalMoney",
                                    mChosenPackage.mTotalMoney);
                            toOrderDetails.putExtra("productId",
                                    mChosenPackage.productId);
                            startActivity(toOrderDetails);
                            overridePendingTransition(R.anim.push_left_in,
                                    R.anim.push_left_out);
                        } else {
                            showToast(MembershipPackagesIntroductionActivity.this,
                                    "请选择套餐!");
                        }
                    }
                });
    }
}
