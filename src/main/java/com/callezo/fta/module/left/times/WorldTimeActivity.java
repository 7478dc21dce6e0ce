/*
 * Shows the city names from the world_cities string array and lets the user toggle cities by
 * tapping them. The chosen positions are stored as a comma-separated string under "world_selects",
 * which defaults to "0,1,2,3,4". onCreate passes the names and the stored string to CityAdapter.
 * Each tap flips the adapter's 0/1 flag in its shared selects list, redraws the list, and saves
 * the first five selected indexes.
 */
package com.callezo.fta.module.left.times;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.callezo.fta.R;
import com.callezo.library.module.BaseActivity;
import com.callezo.library.widget.RecyclerItemClickListener;

public class WorldTimeActivity extends BaseActivity {

  @BindView(R.id.rv_city)
  RecyclerView rvCity;

  private CityAdapter cAdapter;

  @OnClick(R.id.iv_left)
  public void onViewClicked() {
    this.finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // With no saved value, the adapter starts from the default "0,1,2,3,4".
    cAdapter = new CityAdapter(context, getResources().getStringArray(R.array.world_cities), getSpf("world_selects", "0,1,2,3,4"));
    rvCity.setLayoutManager(new LinearLayoutManager(context));
    rvCity.setAdapter(cAdapter);
    rvCity.addOnItemTouchListener(new RecyclerItemClickListener(context, rvCity, new RecyclerItemClickListener.OnItemClickListener() {
      @Override
      public void onItemClick(View view, int position) {
        // Any value other than 0 counts as selected and is flipped to 0.
        if (cAdapter.selects.get(position) == 0) {
          cAdapter.selects.set(position, 1);
        } else {
          cAdapter.selects.set(position, 0);
        }
        cAdapter.notifyDataSetChanged();

        StringBuilder sb = new StringBuilder();
        // For example, selects [1,0,1,1] builds "0,2,3,".
        for (int i = 0; i < cAdapter.selects.size(); i++) {
          if (cAdapter.selects.get(i) == 1) {
            sb.append(i).append(",");
          }
        }
        // split drops the trailing comma; with no city selected it gives one empty index and
        // "" is saved.
        String[] temp = sb.toString().split(",");

        StringBuilder sb1 = new StringBuilder();
        // With cities 0 to 5 all selected, only "0,1,2,3,4" is saved, though the sixth still shows
        // as selected until the list is reloaded.
        if (temp.length >= 5) { // only the first five selected cities are saved
          for (int i = 0; i < 5; i++) {
            sb1.append(temp[i]).append(",");
          }
        } else if (temp.length < 5 && temp.length >= 0) {
          for (String aTemp : temp) {
            sb1.append(aTemp).append(",");
          }
        }
        // The substring removes the trailing comma, so "0,2,3," becomes "0,2,3".
        Log.i(TAG, sb1.substring(0, sb1.length() - 1));
        setSpf("world_selects", sb1.substring(0, sb1.length() - 1));
      }

      @Override
      public void onLongItemClick(View view, int position) {

      }
    }));
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_world_time;
  }
}
