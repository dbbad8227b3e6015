// Working replacement for Brigadier's CommandSyntaxException.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    public static final int CONTEXT_AMOUNT = 10;
    /**
     * Typed as the concrete BuiltInExceptions class. Brigadier types this field as its
     * BuiltInExceptionProvider interface, so another provider can be assigned there.
     */
    public static BuiltInExceptions BUILT_IN_EXCEPTIONS = new BuiltInExceptions();

    private final CommandExceptionType type;
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(CommandExceptionType type, Message message) { this(type, message, null, -1); }

    public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
        // Always turns off suppression and stack trace capture, unlike Brigadier, which passes its
        // ENABLE_COMMAND_STACK_TRACES switch for both.
        super(message.getString(), null, false, false);
        this.type = type;
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        String m = message.getString();
        String ctx = getContext();
        return ctx == null ? m : m + " at position " + cursor + ": " + ctx;
    }

    public Message getRawMessage() { return message; }
    public CommandExceptionType getType() { return type; }
    public String getInput() { return input; }
    public int getCursor() { return cursor; }

    public String getContext() {
        if (input == null || cursor < 0) return null;
        int c = Math.min(input.length(), cursor);
        return (c > CONTEXT_AMOUNT ? "..." : "") + input.substring(Math.max(0, c - CONTEXT_AMOUNT), c) + "<--[HERE]";
    }

    // Brigadier's built-in messages, as plain literals.
    public static class BuiltInExceptions {
        private static SimpleCommandExceptionType simple(String m) { return new SimpleCommandExceptionType(new LiteralMessage(m)); }
        private static DynamicCommandExceptionType dynamic(String m) { return new DynamicCommandExceptionType(a -> new LiteralMessage(String.format(m, a))); }
        private static Dynamic2CommandExceptionType dynamic2(String m) { return new Dynamic2CommandExceptionType((a, b) -> new LiteralMessage(String.format(m, a, b))); }

        /**
         * Covers only integer and double ranges and the listed reader and dispatcher messages.
         * Brigadier also defines float and long range errors, float reading errors and a
         * dispatcher parse error.
         */
        private final Dynamic2CommandExceptionType integerTooLow = dynamic2("Integer must not be less than %2$s, found %1$s");
        private final Dynamic2CommandExceptionType integerTooHigh = dynamic2("Integer must not be more than %2$s, found %1$s");
        private final Dynamic2CommandExceptionType doubleTooLow = dynamic2("Double must not be less than %2$s, found %1$s");
        private final Dynamic2CommandExceptionType doubleTooHigh = dynamic2("Double must not be more than %2$s, found %1$s");
        private final DynamicCommandExceptionType literalIncorrect = dynamic("Expected literal %s");
        private final SimpleCommandExceptionType readerExpectedStartOfQuote = simple("Expected quote to start a string");
        private final SimpleCommandExceptionType readerExpectedEndOfQuote = simple("Unclosed quoted string");
        private final DynamicCommandExceptionType readerInvalidEscape = dynamic("Invalid escape sequence '%s' in quoted string");
        private final DynamicCommandExceptionType readerInvalidBool = dynamic("Invalid boolean, expected true or false but found '%s'");
        private final SimpleCommandExceptionType readerExpectedBool = simple("Expected bool");
        private final DynamicCommandExceptionType readerInvalidInt = dynamic("Invalid integer '%s'");
        private final SimpleCommandExceptionType readerExpectedInt = simple("Expected integer");
        private final DynamicCommandExceptionType readerInvalidLong = dynamic("Invalid long '%s'");
        private final SimpleCommandExceptionType readerExpectedLong = simple("Expected long");
        private final DynamicCommandExceptionType readerInvalidDouble = dynamic("Invalid double '%s'");
        private final SimpleCommandExceptionType readerExpectedDouble = simple("Expected double");
        private final DynamicCommandExceptionType readerExpectedSymbol = dynamic("Expected '%s'");
        private final SimpleCommandExceptionType dispatcherUnknownCommand = simple("Unknown command");
        private final SimpleCommandExceptionType dispatcherUnknownArgument = simple("Incorrect argument for command");
        private final SimpleCommandExceptionType dispatcherExpectedArgumentSeparator = simple("Expected whitespace to end one argument, but found trailing data");

        public Dynamic2CommandExceptionType integerTooLow() { return integerTooLow; }
        public Dynamic2CommandExceptionType integerTooHigh() { return integerTooHigh; }
        public Dynamic2CommandExceptionType doubleTooLow() { return doubleTooLow; }
        public Dynamic2CommandExceptionType doubleTooHigh() { return doubleTooHigh; }
        public DynamicCommandExceptionType literalIncorrect() { return literalIncorrect; }
        public SimpleCommandExceptionType readerExpectedStartOfQuote() { return readerExpectedStartOfQuote; }
        public SimpleCommandExceptionType readerExpectedEndOfQuote() { return readerExpectedEndOfQuote; }
        public DynamicCommandExceptionType readerInvalidEscape() { return readerInvalidEscape; }
        public DynamicCommandExceptionType readerInvalidBool() { return readerInvalidBool; }
        public SimpleCommandExceptionType readerExpectedBool() { return readerExpectedBool; }
        public DynamicCommandExceptionType readerInvalidInt() { return readerInvalidInt; }
        public SimpleCommandExceptionType readerExpectedInt() { return readerExpectedInt; }
        public DynamicCommandExceptionType readerInvalidLong() { return readerInvalidLong; }
        public SimpleCommandExceptionType readerExpectedLong() { return readerExpectedLong; }
        public DynamicCommandExceptionType readerInvalidDouble() { return readerInvalidDouble; }
        public SimpleCommandExceptionType readerExpectedDouble() { return readerExpectedDouble; }
        public DynamicCommandExceptionType readerExpectedSymbol() { return readerExpectedSymbol; }
        public SimpleCommandExceptionType dispatcherUnknownCommand() { return dispatcherUnknownCommand; }
        public SimpleCommandExceptionType dispatcherUnknownArgument() { return dispatcherUnknownArgument; }
        public SimpleCommandExceptionType dispatcherExpectedArgumentSeparator() { return dispatcherExpectedArgumentSeparator; }
    }
}
