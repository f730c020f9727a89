/*
 * PhoneBookTabListener passes the pager position just selected, counted from 0.
 */
package com.elvalio.itelmobiledialer.phonebook;

/**
 * Told which page of the phone book pager is now shown.
 */
public interface PhoneBookPageListener {
    void onPageSelected(int pageToShow);
}
