// PLACEHOLDER for issue 10's MyBookDetailActivity (written in parallel there): only so that the chat
// compiles on this branch. At merge, keep issue 10's file and drop this one.
package com.ralvalix.pegasus.ui.book.detail;

import androidx.appcompat.app.AppCompatActivity;

public class MyBookDetailActivity extends AppCompatActivity {
}
