/*
 * Lists the cross-promo client's games, one text row each, marked PLAY or INSTALL by whether the
 * client flagged the game as on the device. The array is taken from the client when the list is
 * built. A tap hands that row's game JSON to the listener set with setEventListener.
 */
package com.sysafen.sdk.crosspromo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The list of the more-games wall: one row a promoted game, as the cross-promo client loaded them.
 * A tapped row is reported to the listener.
 */
public class CrossPromoWallList extends ListView implements AdapterView.OnItemClickListener
{
    private CrossPromoWallListListener m_listener;
    private JSONArray m_games;

    public CrossPromoWallList(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // This is the client's array itself, so the "_installed" marks that markInstalledGames
        // updates show on redraw, but a later load that replaces the client's array is not seen
        // here.
        m_games = CrossPromoClient.getInstance().getGames();
        setAdapter(new BaseAdapter()
        {
            public int getCount()
            {
                return m_games.length();
            }

            public Object getItem(int position)
            {
                return m_games.optJSONObject(position);
            }

            public long getItemId(int position)
            {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent)
            {
                JSONObject game = m_games.optJSONObject(position);
                // A recycled row is reused only if it is a TextView, and every property is set
                // again below, so no earlier game's text or colour carries over.
                TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
                // installed games are launched, the others installed: the row says which, in its colour
                boolean installed = game.has("_installed");
                row.setText(game.optString("name", game.optString("packagename")) + (installed ? "  - PLAY" : "  - INSTALL"));
                row.setTextSize(20);
                row.setPadding(24, 24, 24, 24);
                row.setTextColor(0xFFFFFFFF);
                row.setBackgroundColor(installed ? 0xFF2E7D32 : 0xFF1565C0);
                return row;
            }
        });
        setDividerHeight(4);
        setOnItemClickListener(this);
    }

    public void setEventListener(CrossPromoWallListListener listener)
    {
        m_listener = listener;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Taps before setEventListener is called are ignored.
        if ( m_listener != null )
        {
            m_listener.onAppClicked(m_games.optJSONObject(position));
        }
    }
}
