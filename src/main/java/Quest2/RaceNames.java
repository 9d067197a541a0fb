/*
 * Maps race codes 1 to 4 to their display names; any other code, including 0 and negatives, gives
 * the label for all races.
 */
package Quest2;

class RaceNames {
    public static String getRaceName(int raceType) {
        String raceName;
        switch (raceType) {
            case 1:
                raceName =  "Люди";
                break;
            case 2:
                raceName =  "Эльфы";
                break;
            case 3:
                raceName =  "Орки";
                break;
            case 4:
                raceName =  "Нежить";
                break;
            default:
                raceName =  "Все расы";
                break;
        }
        return raceName;
    }
}
