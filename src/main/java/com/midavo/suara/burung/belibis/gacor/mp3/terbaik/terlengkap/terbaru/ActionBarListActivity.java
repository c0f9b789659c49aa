/*
 * Abstract activity base that adds list item click handling to AndromoActivity; it declares no
 * members, so concrete subclasses must implement onItemClick.
 */
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import android.widget.AdapterView;

public abstract class ActionBarListActivity extends AndromoActivity implements AdapterView.OnItemClickListener
{
}
