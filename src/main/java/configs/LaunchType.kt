package configs

/**
 * type holds the integer for each launch source, counting from 1.
 */
enum class LaunchType(val type : Int) {
    LAUNCH(1),//LAUNCH
    JIGUANG(2),//极光
    MOBTECH(3),//MOBTECH
    SELF(4)
}
