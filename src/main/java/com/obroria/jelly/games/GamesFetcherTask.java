/*
 * Downloads a JSON document on a background thread, parses its games array into Game objects and
 * hands the list to a listener on the main thread. Any failure is printed and swallowed, so the
 * listener is still called, with whatever games were parsed before the error, possibly none.
 */
package com.obroria.jelly.games;

import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GamesFetcherTask extends AsyncTask<Void, Void, Void> {

    private String sourceUrl;
    /**
     * Cleared and filled in doInBackground, then passed as this same instance to the listener.
     */
    private ArrayList<Game> games = new ArrayList<>();
    private Listener listener;

    public interface Listener {
        void didFetchGames(ArrayList<Game> games);
    }

    public GamesFetcherTask(String sourceUrl, Listener listener) {
        this.sourceUrl = sourceUrl;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            games.clear();

            URL url = new URL(sourceUrl);

            // This is a static setting, so it turns off redirect following for every
            // HttpURLConnection created afterwards in the process, not only this one.
            HttpURLConnection.setFollowRedirects(false);
            HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            conn.setUseCaches(false);
            String line;
            StringBuilder responseBuilder = new StringBuilder();
            // Lines are joined without separators; the finally block disconnects even when reading
            // fails.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                while ((line = in.readLine()) != null) {
                    responseBuilder.append(line);
                }
            } finally {
                conn.disconnect();
            }

            String response = responseBuilder.toString();
            JSONObject gamesListJSON = new JSONObject(response);
            // Expects a top-level object with a games array; each element goes through
            // Game.fromJSON, and one bad element ends the loop with the games added so far.
            JSONArray gamesJsonArray = gamesListJSON.getJSONArray("games");

            for (int i = 0; i < gamesJsonArray.length(); i++) {
                JSONObject gameJSON = gamesJsonArray.getJSONObject(i);
                Game game = Game.fromJSON(gameJSON);

                games.add(game);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        listener.didFetchGames(games);
    }
}
