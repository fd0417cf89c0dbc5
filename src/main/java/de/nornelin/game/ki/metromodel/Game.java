/*
 * Holds one game state: players, cards, board, remaining stack size and turn number, all in final
 * fields. A first state comes from MetroInformer through generateFromMetroInformer. Each later
 * state comes from generateNewGameState, which places a card and moves the counters forward, while
 * every successor reuses the same cards array.
 */
package de.nornelin.game.ki.metromodel;

import de.nornelin.game.MetroInformer;
import de.nornelin.game.ki.metromodel.util.Optional;

public class Game {
    public final Player[] players;
    public final Card[] cards;
    public final Board board;
    public final int currentCardStackSize;
    public final int currentTurnNumber;

    public Game(Player[] players, Card[] cards, Board board, int currentCardStackSize, int currentTurnNumber) {
        this.players = players;
        this.cards = cards;
        this.board = board;
        this.currentCardStackSize = currentCardStackSize;
        this.currentTurnNumber = currentTurnNumber;
    }

    /**
     * The passed player is used only for its id. The active player's next state is built from
     * players[i], and if the id matches no index, no player receives the taken card. An empty
     * result means the board rejected the placement. For example, stack 20 and turn 5 become 19
     * and 6.
     */
    public Optional<Game> generateNewGameState(Player activePlayerUnchangedState, Card takenCard, int row, int col) {
        Optional<Board> newBoardState = board.generateNewTurnBoard(takenCard, row, col);
        Optional<Game> newGame;
        if (newBoardState.isPresent()) {
            Player[] newPlayers = new Player[players.length];
            for (int i = 0; i < players.length; i++) {
                if (i == activePlayerUnchangedState.id) {
                    // Every player, active or not, is rebuilt against the new board's lines.
                    newPlayers[i] = players[i].generateNewTurnPlayer(takenCard, newBoardState.get().lines);
                } else {
                    newPlayers[i] = players[i].generateNewTurnPlayer(newBoardState.get().lines);
                }
            }
            newGame = Optional.of(new Game(newPlayers, cards, newBoardState.get(), currentCardStackSize - 1, currentTurnNumber + 1));
        } else {
            newGame = Optional.empty();
        }

        return newGame;
    }

    /**
     * The turn number is derived from the deck: for example, with 60 cards, 4 players and a stack
     * of 50, numMaxCards is 56 and the turn is 6.
     */
    public static de.nornelin.game.ki.metromodel.Game generateFromMetroInformer(MetroInformer metroInformer) {

        int numMaxCards =MetroInformer.karten.length -metroInformer.player.size();
        int currentTurnNumber = numMaxCards - metroInformer.getKartenStapelSize();

        de.nornelin.game.ki.metromodel.Card[] cards = de.nornelin.game.ki.metromodel.Card.instantiateCardsDependingOnMetroInformer();

        int[] playerPoints = metroInformer.getPoints();
        de.nornelin.game.ki.metromodel.Player[] players = new de.nornelin.game.ki.metromodel.Player[metroInformer.getAnzMitSpieler()];

        for (int player_id = 0; player_id < metroInformer.getAnzMitSpieler(); player_id++) {
            // Hands always have four slots. An informer row longer than 4 throws
            // ArrayIndexOutOfBoundsException, and slots past a shorter row stay null.
            Card[] playerHand = new Card[4];
            for (int card_id = 0; card_id < metroInformer.getHand()[player_id].length; card_id++) {
                // -1 marks an empty slot, and any other value is an index into cards.
                if (metroInformer.getHand()[player_id][card_id] == -1) {
                    playerHand[card_id] = Card.EMPTY;
                } else {
                    playerHand[card_id] = cards[metroInformer.getHand()[player_id][card_id]];
                }
            }
            // A player is flagged human exactly when the informer does not mark them as KI.
            players[player_id] = new Player(playerPoints[player_id], player_id, playerHand, (!metroInformer.isKI[player_id]));
        }

        // Needs the players array fully filled, since the lines are built from it.
        MetroLine[] lines = MetroLine.initializeMetroLines(players, metroInformer.getMetrobesitzer(), metroInformer.getMetropos(), metroInformer.getTrace(), metroInformer.getTracelength(), metroInformer.getFertig());

        de.nornelin.game.ki.metromodel.Board board = new de.nornelin.game.ki.metromodel.Board(metroInformer.getFeld(), cards, lines, metroInformer.isIllegalOk());

        return new Game(players, cards, board, metroInformer.getKartenStapelSize(), currentTurnNumber);
    }
}
