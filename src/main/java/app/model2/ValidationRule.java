/*
 * Mutable holder for a field rule: minimum and maximum length, a pattern string, a position, a
 * message and a hint, all null until set. Nothing here applies the rule. The minimum and maximum
 * are not checked against each other, and the pattern stays a plain String that is not compiled
 * here.
 */
package app.model2;

public class ValidationRule {

    private Integer minLength;
    private Integer maxLength;
    private String pattern;
    private Integer position;
    private String message;
    private String hint;

    public String getMessage() {
        return message;
    }

    public Integer getMinLength() {
        return minLength;
    }

    public String getPattern() {
        return pattern;
    }

    public Integer getPosition() {
        return position;
    }

    public Integer getMaxLength() {
        return maxLength;
    }

    public String getHint() {
        return hint;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMinLength(Integer minLength) {
        this.minLength = minLength;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public void setMaxLength(Integer maxLength) {
        this.maxLength = maxLength;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }
}
