/*
 * Abstract base that adds list item click handling to DashboardActivity; it declares nothing
 * itself, so each concrete subclass must supply onItemClick.
 */
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import android.widget.AdapterView;

public abstract class ActionBarListDashboardActivity extends DashboardActivity implements AdapterView.OnItemClickListener
{
}
