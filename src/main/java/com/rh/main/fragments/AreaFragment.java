/*
 * Inherits all its behaviour from DeviceFragment and adds nothing.
 */
package com.rh.main.fragments;

public class AreaFragment extends DeviceFragment {
}
