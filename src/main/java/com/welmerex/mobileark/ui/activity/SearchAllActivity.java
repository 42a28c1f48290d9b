package com.welmerex.mobileark.ui.activity;

/** Search over contacts and chat history (title-bar search of the message and contact tabs). */
public class SearchAllActivity extends SearchActivity {
}
