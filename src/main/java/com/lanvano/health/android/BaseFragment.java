package com.lanvano.health.android;

import androidx.fragment.app.Fragment;

/** Base of the four home tabs. */
public class BaseFragment extends Fragment {
}
