// Stand-in for com.blunderer.materialdesignlibrary.activities.AActivity (MaterialDesignLibrary, not
// served): the library's base activity, an AppCompatActivity. The code only tests for it and reads its
// window, so nothing else is stood in.
package com.blunderer.materialdesignlibrary.activities;

import androidx.appcompat.app.AppCompatActivity;

public abstract class AActivity extends AppCompatActivity {
}
