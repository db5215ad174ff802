/*
 * Hosts the game screen. On create it loads the activity's preferences into the Game singleton,
 * initialises Game, installs a GameView built from the display metrics, registers itself and sets
 * state 0. On pause it saves game state to the same preferences, and it passes resume and pause on
 * to the GL view.
 */
package com.evranex.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.evranex.game.Game;
import com.evranex.map.GameMap;

public class GameActivity extends Activity {
    GameView gameView;

    public final void allowScreenOff() {
        getWindow().clearFlags(128);
    }

    public final void keepScreenOn() {
        getWindow().addFlags(128);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        Game game = Game.getInstance();
        // Preferences are loaded before init, and both run before the view is created.
        game.loadPreferences(getPreferences(0));
        game.init();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.gameView = new GameView(this, metrics);
        setContentView(this.gameView);
        getWindow().setFlags(1024, 1024);
        if (!game.screenOffAllowed) {
            keepScreenOn();
        }
        game.setActivity(this);
        game.setState(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.gameView.getRenderer() != null) {
            this.gameView.onResume();
        }
    }

    @Override
    protected void onPause() {
        SharedPreferences prefs = getPreferences(0);
        Game game = Game.getInstance();
        if (game.isInProgress()) {
            // During a game a save happens only when the map is loaded and the current nation is
            // nations[0]; otherwise pausing saves nothing.
            if (GameMap.getInstance().isLoaded() && game.getCurrentNation().equals(game.nations[0])) {
                game.saveState(prefs, this.gameView.getRenderer());
            }
        } else {
            game.saveState(prefs);
        }
        // State is written before super.onPause and before the GL view pauses.
        super.onPause();
        if (this.gameView.getRenderer() != null) {
            this.gameView.onPause();
        }
    }
}
