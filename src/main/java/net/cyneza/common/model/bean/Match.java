/*
 * Carries one match's teams, icons, three discount fractions and display texts as parsed from
 * server data. equals and hashCode cover all twelve fields, so two matches are equal only when
 * every field agrees. ClientHelper stores focus matches as JSON and parses new instances on each
 * read, so comparing them relies on this value equality rather than identity.
 */
package net.cyneza.common.model.bean;

/**
 * A match shown on the home screen and in cart orders. The discounts are fractions (0.85 is shown
 * as 8.5 折); deadline is display text.
 */
public class Match {
    private String name;
    private String homeTeam;
    private String homeTeamIcon;
    private String visitingTeam;
    private String visitingTeamIcon;
    /**
     * Kept as double; equals compares these with Double.compare, so 0.0 and -0.0 differ and NaN
     * equals NaN.
     */
    private double discountOnWin;
    private double discountOnDraw;
    private double discountOnLose;
    private String url;
    private String msg;
    private String deadline;
    private String expectation;

    public String getName() {
        return name;
    }

    public String getHomeTeam() {
        return homeTeam;
    }

    public String getHomeTeamIcon() {
        return homeTeamIcon;
    }

    public String getVisitingTeam() {
        return visitingTeam;
    }

    public String getVisitingTeamIcon() {
        return visitingTeamIcon;
    }

    public double getDiscountOnWin() {
        return discountOnWin;
    }

    public double getDiscountOnDraw() {
        return discountOnDraw;
    }

    public double getDiscountOnLose() {
        return discountOnLose;
    }

    public String getUrl() {
        return url;
    }

    public String getMsg() {
        return msg;
    }

    public String getDeadline() {
        return deadline;
    }

    public String getExpectation() {
        return expectation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Match match = (Match) o;

        // Double.compare rather than == keeps equals consistent with the bit-based hash below,
        // which also separates 0.0 from -0.0 and treats NaN as one value.
        if (Double.compare(match.discountOnWin, discountOnWin) != 0) return false;
        if (Double.compare(match.discountOnDraw, discountOnDraw) != 0) return false;
        if (Double.compare(match.discountOnLose, discountOnLose) != 0) return false;
        if (name != null ? !name.equals(match.name) : match.name != null) return false;
        if (homeTeam != null ? !homeTeam.equals(match.homeTeam) : match.homeTeam != null) return false;
        if (homeTeamIcon != null ? !homeTeamIcon.equals(match.homeTeamIcon) : match.homeTeamIcon != null)
            return false;
        if (visitingTeam != null ? !visitingTeam.equals(match.visitingTeam) : match.visitingTeam != null)
            return false;
        if (visitingTeamIcon != null ? !visitingTeamIcon.equals(match.visitingTeamIcon) : match.visitingTeamIcon != null)
            return false;
        if (url != null ? !url.equals(match.url) : match.url != null) return false;
        if (msg != null ? !msg.equals(match.msg) : match.msg != null) return false;
        if (deadline != null ? !deadline.equals(match.deadline) : match.deadline != null) return false;
        return expectation != null ? expectation.equals(match.expectation) : match.expectation == null;
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (homeTeam != null ? homeTeam.hashCode() : 0);
        result = 31 * result + (homeTeamIcon != null ? homeTeamIcon.hashCode() : 0);
        result = 31 * result + (visitingTeam != null ? visitingTeam.hashCode() : 0);
        result = 31 * result + (visitingTeamIcon != null ? visitingTeamIcon.hashCode() : 0);
        // doubleToLongBits gives the exact bit pattern, and xor of the high 32 bits into the low
        // ones keeps both halves in the int hash instead of dropping the high half on the cast.
        long temp = Double.doubleToLongBits(discountOnWin);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(discountOnDraw);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(discountOnLose);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (msg != null ? msg.hashCode() : 0);
        result = 31 * result + (deadline != null ? deadline.hashCode() : 0);
        result = 31 * result + (expectation != null ? expectation.hashCode() : 0);
        return result;
    }

    /**
     * Omits the icons, msg and expectation, so the printed form does not identify a match the way
     * equals does.
     */
    @Override
    public String toString() {
        return "Match{"
                + "name='" + name + '\''
                + ", homeTeam='" + homeTeam + '\''
                + ", visitingTeam='" + visitingTeam + '\''
                + ", discountOnWin=" + discountOnWin
                + ", discountOnDraw=" + discountOnDraw
                + ", discountOnLose=" + discountOnLose
                + ", deadline='" + deadline + '\''
                + ", url='" + url + '\''
                + '}';
    }
}
