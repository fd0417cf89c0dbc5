/*
 * Four compass directions, each carrying an integer value from 0 to 3, with conversion back from
 * that value and inversion through a lookup in Card.inv.
 */
package de.nornelin.game.ki.metromodel;

public enum Direction {
    North(0),
    East(1),
    South(2),
    West(3);
    final public int directionValue;
    Direction(int value) {
        this.directionValue = value;
    }
    public static Direction invert(Direction direction) {
        // Looks up Card.inv by the direction value and converts the result back, so a table entry
        // outside 0 to 3 throws.
        return fromDirectionValue(Card.inv[direction.directionValue]);
    }

    public Direction invert() {
        return fromDirectionValue(Card.inv[this.directionValue]);
    }
    /**
     * Throws IllegalArgumentException for any value outside 0 to 3.
     */
    public static Direction fromDirectionValue(int value){
        Direction direction;
        if(value == 0){
            direction = Direction.North;
        }
        else if(value == 1){
            direction = Direction.East;
        }
        else if(value == 2){
            direction = Direction.South;
        }
        else{
            if(value != 3)
                throw new IllegalArgumentException("not a valid direction value " + value);
            direction = Direction.West;
        }
        return direction;
    }

}
