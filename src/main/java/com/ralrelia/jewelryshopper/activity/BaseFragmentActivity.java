/*
 * The base activity: onCreate hands the screen building to onShopActivityCreate, onResume and
 * onPause report the screen's session to MobclickAgent, and the helpers swap fragments, show
 * toasts and cast object arrays to products.
 */
package com.ralrelia.jewelryshopper.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.model.Product;
import com.umeng.analytics.MobclickAgent;

/**
 * Parent of the app's activities: children build their screen in onShopActivityCreate and show
 * one fragment at a time in R.id.fragment_container.
 */
public class BaseFragmentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate runs first so the child builds its screen on a fully created activity.
        onShopActivityCreate(savedInstanceState);
    }

    protected void onShopActivityCreate(Bundle savedInstanceState) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause report below, so each visible span is counted.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected void replaceFragment(Fragment fragment) {
        // commitAllowingStateLoss lets the swap run even after state is saved, at the cost of
        // losing it if the activity is then restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Null or empty input gives null, not an empty array; an element that is not a Product throws
     * ClassCastException.
     */
    protected Product[] transformObjectToProduct(Object[] objects) {
        Product[] products = null;
        if (objects != null && objects.length > 0) {
            products = new Product[objects.length];
            for (int i = 0; i < objects.length; i++) {
                products[i] = (Product) objects[i];
            }
        }
        return products;
    }
}
