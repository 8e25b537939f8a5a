package com.lorlato;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class RecordsAdapter extends FragmentStatePagerAdapter {
	
	private Context miContext;
	
	//Constructor
	public RecordsAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.miContext = context;
	}
	
	// Para cada una de las hojas, devolver el fragment correspondiente
	@SuppressWarnings("null")
	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		// Positions other than 0 and 1 leave the fragment null; getCount keeps the pager to those
		// two pages.
		switch (position) {
		case 0:
			fragment = new EstadisticasPersonalesFragment();
			break;
		case 1:
			fragment = new RecordsFragment();
			break;
		}
		return fragment;
	}
	
	//Recupera el título de cada hoja
	@Override
	public CharSequence getPageTitle(int position) {
		String title = " ";
		switch (position) {
		case 0:
			title = miContext.getResources().getString(R.string.estadisticas);
			break;
		case 1:
			title = miContext.getResources().getString(R.string.records);
			break;
		}
		return title;
	}
	
	//Recupera el número de hojas del ViewPager
	@Override
	public int getCount() {
		// Must match the cases in getItem and getPageTitle, or the pager would get a null
		// fragment.
		return 2;
	}
}
