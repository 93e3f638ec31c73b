package at.gv.parlament.fragments;

import android.app.Fragment;
import android.os.Bundle;

/**
 * An empty page for a section without its own fragment.
 */
public class PlaceholderFragment extends Fragment
{
	private static final String ARG_SECTION_NUMBER = "section_number";

	public static PlaceholderFragment newInstance(int sectionNumber)
	{
		PlaceholderFragment fragment = new PlaceholderFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}
}
