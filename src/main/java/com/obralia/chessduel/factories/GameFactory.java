package com.obralia.chessduel.factories;

import android.content.Context;

import chesspresso.game.Game;
import chesspresso.game.GameModel;
import chesspresso.move.IllegalMoveException;
import chesspresso.position.Position;

import com.obralia.chessduel.enums.BoardField;
import com.obralia.chessduel.enums.BoardPiece;
import com.obralia.chessduel.exceptions.NoPiecesLeftException;
import com.obralia.chessduel.helper.ChesspressoHelper;
import com.obralia.chessduel.models.ChessboardField;
import com.obralia.chessduel.models.ChessboardPiece;
import com.obralia.chessduel.models.GamePosition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Builds chess positions by playing random legal moves from the start position until enough
 * captures have happened.
 */
public class GameFactory {
    private Context ctx;
    private static GameFactory instance;

    /**
     * use method getInstance
     * @param ctx
     */
    private GameFactory(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * pass the context of current place
     * @param ctx
     * @return instance
     */
    public static GameFactory getInstance(Context ctx) {
        // Only the first call's application context is kept, so that no screen outlives its
        // use; later calls get the same instance whatever context they pass.
        if (instance == null) {
            instance = new GameFactory(ctx.getApplicationContext());
        }

        return instance;
    }

    /**
     * get random game position generation
     * @param numberOfPieces
     * @return random game position played until at most numberOfPieces pieces are left
     */
    public GamePosition getRandomGamePosition(int numberOfPieces, boolean addLegalMoves, boolean addAttackedSquares) {
        // The list holds exactly one entry here, as the loop stops once its size reaches
        // numberOfPositions and each attempt adds at most one.
        return getRandomGamePositions(numberOfPieces, 1, addLegalMoves, addAttackedSquares).get(0);
    }

    /**
     * get random game positions generation
     * @param numberOfPieces
     * @param numberOfPositions
     * @return list of random game positions played until at most numberOfPieces pieces are left
     */
    public ArrayList<GamePosition> getRandomGamePositions(int numberOfPieces, int numberOfPositions, boolean addLegalMoves, boolean addAttackedSquares) {
        ArrayList<GamePosition> result = new ArrayList<>();

        // Each pass is one attempt; attempts that add nothing are simply retried until enough
        // positions exist.
        while (result.size() < numberOfPositions) {
            /* prepare game */
            Game randomGame = new Game(new GameModel());
            // now create a new random number generator, seeded with the current time
            long seed = System.nanoTime();
            Random random = new Random( seed );
            /* start generation */
            int numOfPiecesInGame = 32;
            // Set only when a game ran out of legal moves before reaching the target; that game is
            // then not added.
            boolean hasRunOutOfLegalMoves = false;
            while (numOfPiecesInGame > (numberOfPieces)) {
                short moves[] = randomGame.getPosition().getAllMoves();
                if (moves.length != 0) {
                    int numberOfNextMove = random.nextInt(moves.length);
                    try {
                        randomGame.getPosition().doMove(moves[numberOfNextMove]); // do a random move
                        // Each capture removes exactly one piece, so counting captures tracks the
                        // pieces on the board.
                        if (randomGame.getLastMove().isCapturing()) numOfPiecesInGame--; // check if a piece was removed
                    } catch (IllegalMoveException e) {
                        // On failure the count is unchanged and the next pass picks another random
                        // move.
                        e.printStackTrace();
                    }
                }
                else {
                    /* no legal moves left, discard this game */
                    hasRunOutOfLegalMoves = true;
                    break;
                }
            }
            if (!hasRunOutOfLegalMoves){
                GamePosition position = chesspressoPositionToGamePosition(randomGame.getPosition(), addLegalMoves, addAttackedSquares);
                //add only if filter condition okay
                if (!addAttackedSquares  || (addAttackedSquares && position.getAttackedSquares().size() > 0)){
                    result.add(position);
                }
            }

        }
        return result;
    }

    /**
     * Removes a given number of pieces from a position
     * @param gamePosition
     * @param numberOfPiecesToRemove
     * @return
     * @throws NoPiecesLeftException
     */
    private GamePosition removePieces(GamePosition gamePosition, int numberOfPiecesToRemove) throws NoPiecesLeftException {
        // The caller's position is changed in place and returned.
        for(int restPiecesToRemove = numberOfPiecesToRemove; restPiecesToRemove>0; restPiecesToRemove--){
            gamePosition.removeRandomPieceNotKing(ctx);
        }
        return gamePosition;
    }

    /**
     * creates GamePosition from Chesspresso Position
     * @param position position from chesspresso
     * @return GamePosition position converted to adapt format
     */
    private GamePosition chesspressoPositionToGamePosition(Position position, boolean addLegalMoves, boolean addAttackedSquares) {
        //create chessboard fields
        ArrayList<ChessboardField> fieldsWithPieces = new ArrayList<>();
        //create legal moves HashMap
        HashMap<BoardField, List<BoardField>> movesForPieces = new HashMap<>();

        //for each square add the field with its piece
        for(int sqi = 0; sqi < 64; sqi++) {
            //get stone at current sqi
            int stone = position.getStone(sqi);
            BoardField bf = BoardField.getBoardFieldBySqi(sqi);
            BoardPiece bp = BoardPiece.getBoardPieceByChesspressoStone(stone);
            //if legal moves should be added
            if (addLegalMoves){
                //needed to get surrounding pieces for being able to calculate legal moves for piece at sqi
                List<Integer> sqiPiecesSameColorSameStone = new LinkedList<>();
                // For every square this scans all 64 squares again, so legal-move lookup costs
                // 64×64 stone reads.
                for (int sqiTemp=0; sqiTemp<64; sqiTemp++){
                    int stoneTemp = position.getStone(sqiTemp);
                    BoardField bfTemp = BoardField.getBoardFieldBySqi(sqiTemp);
                    BoardPiece bpTemp = BoardPiece.getBoardPieceByChesspressoStone(stoneTemp);
                    //not the piece at sqi, same piece and color
                    if (bfTemp != bf && bp == bpTemp){
                        sqiPiecesSameColorSameStone.add(sqiTemp);
                    }
                }

                //get legal moves for board piece at sqi
                List<BoardField> legalMoves = ChesspressoHelper.getLegalMovesForPiece(position, sqi, sqiPiecesSameColorSameStone);

                //add only if the piece has legal moves
                if (legalMoves.size() > 0){
                    movesForPieces.put(bf, legalMoves);
                }
            }

            ChessboardPiece cbp = new ChessboardPiece(ctx, bp);
            fieldsWithPieces.add(new ChessboardField(bf, cbp));
        }
        GamePosition gamePosition = new GamePosition(fieldsWithPieces);
        // Always set; the map stays empty when legal moves were not requested.
        gamePosition.setMovesForPieces(movesForPieces);

        //if boolean added to add attacked squares
        if (addAttackedSquares){
            //add attacked boardfields
            Set<BoardField> attackedSquares = ChesspressoHelper.getAttackedBoardfields(position);
            gamePosition.setAttackedSquares(attackedSquares);
        }

        return gamePosition;
    }
}
