/*
 * Hosts a CategoryFragment inside a screen with a toolbar whose back arrow closes it. onCreate
 * copies the "Category_id" extra (default 0) and the "show_colors" extra (default false) from the
 * intent into the fragment's arguments under the same keys. It then places the fragment in
 * category_fragment_layout through showFragment before setting up the toolbar.
 */
package com.nortatro.topwallpapers.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.nortatro.topwallpapers.R;
import com.nortatro.topwallpapers.fragments.CategoryFragment;

public class CategoryActivity extends AppCompatActivity {
    int categoryId;
    Boolean showColors;

    /**
     * Swaps the fragment in category_fragment_layout for the given one. commit runs later rather
     * than at once, and invalidateOptionsMenu asks for the options menu to be rebuilt for the new
     * content.
     */
    public void showFragment(Fragment fragment){

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Replace fragment
        transaction.replace(R.id.category_fragment_layout, fragment);

        transaction.commit();

        invalidateOptionsMenu();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        // A missing extra gives category id 0 and no colors, and those defaults are passed on to
        // the fragment.
        categoryId = getIntent().getIntExtra("Category_id", 0);
        showColors = getIntent().getBooleanExtra("show_colors",false);

        Bundle arg = new Bundle();
        arg.putInt("Category_id", categoryId);
        arg.putBoolean("show_colors", showColors);

        Fragment categoryFragment = new CategoryFragment();

        // Arguments are set before the fragment is committed, so it can read them once it is
        // attached.
        categoryFragment.setArguments(arg);
        showFragment(categoryFragment);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
